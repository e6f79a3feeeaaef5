package GarnoRio;

import java.util.Properties;

public class PlatformInfoFunction extends FunctionBase implements Formatter {
   public String getInfo() {
      return "<rsb:info title='platform' desc='Returns various aspects of the current runtime.'><input name='detail' desc='The information sought about the platform. If detail is not specified, Java or .NET is returned.' values='osname, osversion, version, username'/><output desc='The platform information.'/></rsb:info>";
   }

   @Override
   public String format(String value, String[] args) throws FunctionException {
      String result = "" ;
      if(args.length < 1) {
         return "java";
      } else {
         String detail = args[0];
         if(StringUtil.isNullOrEmpty(detail)) {
            return "java";
         } else {
            Properties properties = System.getProperties();
            String key = detail.toLowerCase();
            if(key.equals("version")) {
               result = properties.getProperty("java.version");
            } else if(key.equals("osversion")) {
               result = properties.getProperty("os.version");
            } else if(key.equals("osname")) {
               result = properties.getProperty("os.name");
            } else if(key.equals("username")) {
               result = properties.getProperty("user.name");
            } else if(key.equals("majorversion")) {
               result = properties.getProperty("java.specification.version");
            } else {
               result = "java";
            }

            return result;
         }
      }
   }
}
