/*
 * Routes every file operation to a backing service chosen from the path's URI scheme. http and
 * https go to an HTTP service, file goes to a local service built on the engine, and everything
 * else goes to the main service obtained from ScriptRunner. Each public method resolves the
 * service afresh and forwards its arguments unchanged, so no service instance is kept between
 * calls. The engine given to the constructor is the only shared state.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class UriRoutingFileService implements FileService {

    private final static String servicePrefix = "SP";
    private Engine delegate;

    public UriRoutingFileService(Engine controller) {
        super();
        this.delegate = controller;
    }

    @Override
    public InputStream getInputStream(String path, String mode, boolean binary) throws IOException, ServiceException {
        return resolveService(path).getInputStream(path, mode, binary);
    }

    @Override
    public OutputStream getOutputStream(String path, String mode, boolean binary) throws IOException, ServiceException {
        return resolveService(path).getOutputStream(path, mode, binary);
    }

    @Override
    public void copyFile(String sourcePath, String path) throws IOException, ServiceException {
        resolveService(sourcePath).copyFile(sourcePath, path);
    }

    /**
     * The resolved service is cast to FileService for this call. A service that does not implement
     * it would raise ClassCastException.
     */
    @Override
    public void writeContent(String path, String content, String mode) throws IOException, ServiceException {
        ((FileService) resolveService(path)).writeContent(path, content, mode);
    }

    @Override
    public void createFile(String path) throws IOException, ServiceException {
        resolveService(path).createFile(path);
    }

    @Override
    public void moveFile(String sourcePath, String path, String mode) throws IOException, ServiceException {
        FileService sourceService = (FileService) resolveService(sourcePath);
        // the target is resolved too, so an unsupported target scheme fails before the move
        FileService targetService = (FileService) resolveService(path);
        // Only the source's service performs the move, and it receives both the source and the
        // target path.
        sourceService.moveFile(sourcePath, path, mode);
    }

    @Override
    public void appendContent(String path, String content) throws IOException, ServiceException {
        ((FileService) resolveService(path)).appendContent(path, content);
    }

    @Override
    public void deleteFile(String path) throws IOException, ServiceException {
        resolveService(path).deleteFile(path);
    }

    @Override
    public void setPermissions(String path, String permissions) throws IOException, ServiceException {
        ((FileService) resolveService(path)).setPermissions(path, permissions);
    }

    @Override
    public String readContent(String path) throws IOException, ServiceException {
        return resolveService(path).readContent(path);
    }

    @Override
    public long getSize(String path) throws IOException, ServiceException {
        return resolveService(path).getSize(path);
    }

    /**
     * Backslashes become slashes only for scheme detection, and callers still forward the original
     * path. For example, "C:\data\a.txt" parses with scheme "C", which matches neither http, https
     * nor file, so it goes to the main service.
     */
    private BasicFileService resolveService(String path) throws ServiceException {
        BasicFileService s = null;

        path = path.replace('\\', '/');
        URI uri = null;
        // A path that URI.create rejects, such as one containing a space, falls back to the main
        // service instead of failing.
        try {
            uri = URI.create(path);
        } catch (Exception e) {
            s = getMainService();
            return s;
        }

        if ((uri.getScheme() != null) && ((uri.getScheme().equals("http") || uri.getScheme().equals("https")))) {
            s = new HttpFileService();
            return s;
        }

        if ((uri.getScheme() != null) && uri.getScheme().equals("file")) {
            s = new LocalFileService(delegate);
            return s;
        }

        // Any remaining scheme, or a path with no scheme at all, uses the main service.
        if (uri.isAbsolute() || (uri.getScheme() == null)) {
            s = getMainService();
            return s;
        }

        throw new ServiceException("file_service",
                "The URI scheme " + uri.getScheme() + " is not supported by file service.");
    }

    // Default to main file service
    private BasicFileService getMainService() {

        BasicFileService s = null;

        // A service is requested from ScriptRunner with the engine on each call, and nothing is
        // cached here.
        s = ScriptRunner.createFileService(delegate);

        return s;
    }

    @Override
    public FileEntry[] listFiles(String path, String filter, String detail) throws IOException, ServiceException {
        return ((FileService) resolveService(path)).listFiles(path, filter, detail);
    }

    @Override
    public boolean exists(String path, String detail) throws IOException, ServiceException {
        return ((FileService) resolveService(path)).exists(path, detail);
    }

    @Override
    public String getProperty(String path, String detail) throws IOException, ServiceException {
        return ((FileService) resolveService(path)).getProperty(path, detail);
    }

    @Override
    public String getFileType(String path) throws IOException, ServiceException {
        return ((FileService) resolveService(path)).getFileType(path);
    }
    /**
     * Mode characters. The methods here take mode as a String and pass it through without reading
     * it.
     */
    public final static char READ_MODE = 'r';
    public final static char WRITE_MODE = 'w';
    public final static char UPDATE_MODE = '+';
    public final static char FILE_MODE = 'f';
}
