/*
 * Serves profile settings as profile:* attributes on the output item, for the authenticated user
 * or, when there is none, for a shared "_global" profile. Results are cached in a static table
 * keyed by user name that all instances share, guarded by a static read/write lock. execute
 * answers "get" from the cache under the read lock. On a miss, or for any other action, it takes
 * the write lock, fires the script's "profile" event, copies the profile:* attributes into the
 * output and caches a copy. Query-string parameters are then added on top, while getProfileValue
 * reads only the cache.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProfileManager implements Operation {
    public static final String OPERATION_NAME = "RSBProfileOperation";
    public static final String ADMIN_USERS_KEY = "admin_users";
    private String user = null;
    /**
     * Maps a user name or "_global" to an ExecutionContext snapshot of profile attributes; entries
     * are replaced each time the script runs.
     */
    private static Hashtable profileCache = new Hashtable();
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();
    private static final Lock readLock = lock.readLock();
    private static final Lock writeLock = lock.writeLock();
    
    /**
     * Returns a descriptor naming the action input (get, update, delete or replace, default get)
     * and the profile:* inputs and outputs.
     */
    public String getInfo() {
        return "<rsb:info desc='Manages RSSBus profile settings.'><ns prefix='profile' name='http://www.rssbus.com/ns?ProfileOps/v1'/><input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace' default='get' req='true'/><input name=profile:* desc='The profile attribute to be manipulated.'/><output name=profile:* desc='The profile as a result of the action.'/></rsb:info>";
    }
    
    public void execute(final ExecutionContext2 executionContext2) throws FunctionException {
        final ConnectorSource connectorSource = ((EngineContext)executionContext2).getSource();
        final Hashtable queryFromURL = new QueryStringParser(connectorSource.request.url).parse();
        final ExecutionContext output = executionContext2.getOutputItem();
        // Starts as a copy of the output before any profile data is added, and later gathers only
        // the attributes whose names end in "_global"; it is used to refresh the cached global
        // entry.
        final ExecutionContext parent = executionContext2.createItem();
        parent.copyFrom(output);
        final String currentUser = this.getCurrentUser();
        final String action = executionContext2.getAttribute("action");
        boolean cached = false;
        ProfileManager.readLock.lock();
        try {
            // Only "get" can be answered from the cache; a user with no entry misses rather than
            // falling back to the global entry, and an empty user name counts as anonymous.
            if (action.toLowerCase().equals("get") && currentUser != null && currentUser.length() > 0 && ProfileManager.profileCache.containsKey(currentUser)) {
                output.copyFrom((ExecutionContext)ProfileManager.profileCache.get(currentUser));
                cached = true;
            }
            else if (action.toLowerCase().equals("get") && (currentUser == null || currentUser.length() == 0) && ProfileManager.profileCache.containsKey("_global")) {
                output.copyFrom((ExecutionContext)ProfileManager.profileCache.get("_global"));
                cached = true;
            }
        }
        finally {
            ProfileManager.readLock.unlock();
        }
        // The read lock is released before the write lock is taken because a
        // ReentrantReadWriteLock cannot upgrade, so two threads may both miss and each run the
        // script, with the later one overwriting the cache entry.
        if (!cached) {
            ProfileManager.writeLock.lock();
            try {
                final ScriptRunner scriptRunner = new ScriptRunner(connectorSource.request.url, connectorSource.request.rootPath);
                // Without a "profile" event the output is cached unchanged.
                if (scriptRunner.hasEvent("profile")) {
                    final ExecutionContext input = scriptRunner.createInput();
                    input.copyFrom(executionContext2.getInputItem());
                    input.setAttribute("user", currentUser);
                    input.setAttribute("action", action);
                    scriptRunner.fireEvent("profile", input);
                    final ExecutionContext[] results = scriptRunner.getResults();
                    // A null result array is an error, while an empty array leaves the output as
                    // it is and it is still cached.
                    if (results == null) {
                        throw new FunctionException("rsbProfile", "An unexpected exception happened in profile event.");
                    }
                    if (results != null && results.length > 0) {
                        final ExecutionContext result = results[0];
                        // Only the first result is read, and only its profile:* names; for example
                        // "profile:theme_global" goes to both output and parent, and
                        // "profile:theme" to output only.
                        for (int i = 0; i < result.getAttributeNames().length; ++i) {
                            final String s = result.getAttributeNames()[i];
                            if (s.startsWith("profile:")) {
                                output.setAttribute(s, result.getAttribute(s));
                                if (s.endsWith("_global")) {
                                    parent.setAttribute(s, result.getAttribute(s));
                                }
                            }
                        }
                    }
                }
                // The cached item is a separate copy, so the query-string values added later reach
                // this response but not the cache.
                final ExecutionContext item = executionContext2.createItem();
                item.copyFrom(output);
                if (currentUser == null || currentUser.length() == 0) {
                    ProfileManager.profileCache.put("_global", item);
                }
                else if (currentUser != null && currentUser.length() > 0) {
                    ProfileManager.profileCache.put(currentUser, item);
                    // After a user's run, an existing global entry is overwritten with parent,
                    // which is the original output plus the _global-suffixed attributes; no global
                    // entry is created on this path.
                    final ExecutionContext global = (ExecutionContext)ProfileManager.profileCache.get("_global");
                    if (global != null) {
                        global.copyFrom(parent);
                    }
                }
            }
            finally {
                ProfileManager.writeLock.unlock();
            }
        }
        // Each query parameter becomes a profile attribute and overrides a cached or scripted
        // value of the same name; for example ?theme=dark sets "profile:theme" to "dark".
        final Enumeration<String> keys = (Enumeration<String>)queryFromURL.keys();
        while (keys.hasMoreElements()) {
            final String str = keys.nextElement();
            output.setAttribute("profile:" + str, (String)queryFromURL.get(str));
        }
        executionContext2.pushItem();
    }
    
    /**
     * Reads a cached value only and never runs the script: for s "theme" it returns the user's
     * "profile:theme", or the global one for anonymous callers, and null when the relevant entry
     * is not cached.
     */
    public String getProfileValue(final String s) throws FunctionException {
        final String currentUser = this.getCurrentUser();
        ProfileManager.readLock.lock();
        try {
            if (currentUser != null && currentUser.length() > 0 && ProfileManager.profileCache.containsKey(currentUser)) {
                return ((ExecutionContext)ProfileManager.profileCache.get(currentUser)).getAttribute("profile:" + s);
            }
            // An identified user without a cache entry gets null here rather than the global
            // value.
            if (currentUser != null && currentUser.length() != 0 || !ProfileManager.profileCache.containsKey("_global")) {
                return null;
            }
            return ((ExecutionContext)ProfileManager.profileCache.get("_global")).getAttribute("profile:" + s);
        }
        finally {
            ProfileManager.readLock.unlock();
        }
    }
    
    /**
     * Returns null when there is no session or the session is not authenticated, and callers treat
     * that the same as an empty name.
     */
    private String getCurrentUser() {
        String userName = null;
        final RequestSession session = SessionContext.current();
        if (session != null && session.isAuthenticated()) {
            userName = session.getUserName();
        }
        return userName;
    }
}
