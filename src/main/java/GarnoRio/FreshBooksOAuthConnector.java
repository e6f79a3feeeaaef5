/*
 * Drives two OAuth operations for a remote accounting service. initialize copies call parameters
 * into config and builds the access-token, authorize and request-token endpoint URLs from
 * company_name. It maps the optional callback, auth mode, token, token secret and verifier
 * parameters onto config keys, then runs the operation named by Operation with this object as the
 * handler. handleResponse copies that operation's OAuth results to output names and completes the
 * context.
 */
package GarnoRio;

public class FreshBooksOAuthConnector extends ConnectorBase implements
      RequestHandler {
   private ExecutionContext2 context;
   private ExecutionContext connection;
   private String operation;

   public String getName() {
      return "";
   }

   public void initialize(ExecutionContext2 context) throws FunctionException {
      this.context = context;
      config = context.getConfig();
      StringUtil.copyParams(context.getParams(), config, false);

      connection = ((ServiceRegistry) context
            .getService("language.service")).lookup("_connection");
      FreshBooksConfig.populateParams(context, config);

      config.set("access_token_url",
            "https://" + config.get("company_name")
                  + ".freshbooks.com/oauth/oauth_access.php");
      config.set("authorize_url",
            "https://" + config.get("company_name")
                  + ".freshbooks.com/oauth/oauth_authorize.php");
      config.set("request_token_url",
            "https://" + config.get("company_name")
                  + ".freshbooks.com/oauth/oauth_request.php");

      // Each optional parameter overrides config only when non-empty, so an empty one keeps the
      // value from the copied params or populateParams.
      if(!StringUtil.isEmpty(context.getParam("callbackurl")))
         config.set("callback_url", context.getParam("callbackurl"));
      
      if(!StringUtil.isEmpty(context.getParam("authmode")))
         config.set("authmode", context.getParam("authmode"));
      
      if(!StringUtil.isEmpty(context.getParam("authtoken")))
         config.set("token", context.getParam("authtoken"));
      
      if(!StringUtil.isEmpty(context.getParam("authkey")))
         config.set("token_secret", context.getParam("authkey"));
      
      if(!StringUtil.isEmpty(context.getParam("verifier")))
         config.set("verifier", context.getParam("verifier"));
      
      
      // The operation is kept in a field because handleResponse branches on it later; any other
      // name runs nothing.
      operation = context.getParam("Operation");
      if (operation.equals("oauthGetAccessToken"))
         context.execute(new GetAccessTokenOperation(), config, this);
      else if (operation.equals("oauthGetUserAuthorizationURL"))
         context.execute(new GetAuthUrlOperation(), config, this);
   }

   public void handleResponse(ExecutionContext result) throws FunctionException {
      if (operation.equals("oauthGetAccessToken")) {
         if(!StringUtil.isEmpty(result.get("oauth:token")))
            {
               result.set("oauthaccesstoken", result.get("oauth:token"));
               result.set("oauthaccesstokensecret", result.get("oauth:token_secret"));
               // expiresin is always set to this fixed value, whatever the result holds.
               result.set("expiresin", "31536000");
            }
      }
      else if (operation.equals("oauthGetUserAuthorizationURL"))
         if(!StringUtil.isEmpty(result.get("oauth:url")))
            {
               result.set("URL", result.get("oauth:url"));
               result.set("AuthToken", result.get("oauth:token"));
               result.set("AuthKey", result.get("oauth:token_secret"));
            }
      
      // complete runs for both operations even when the result lacked a token or URL, leaving the
      // outputs unset.
      context.complete();
   }
}
