package GarnoRio;

public class OAuthParams {
   public static void mergeConnection(ExecutionContext2 context, ExecutionContext row) throws FunctionException {
      ResultRow connection = ((ServiceRegistry)context.getService("language.service")).getRow("_connection");
      if(connection != null) {
         row.setValue("connectionobject", connection.getValue("connectionobject"));
         if(StringUtil.isNullOrEmpty(row.getValue("OAuthAccessToken")) && !StringUtil.isNullOrEmpty(connection.getValue("OAuthAccessToken"))) {
            row.setValue("OAuthAccessToken", connection.getValue("OAuthAccessToken"));
         }

         if(StringUtil.isNullOrEmpty(row.getValue("OAuthRefreshToken")) && !StringUtil.isNullOrEmpty(connection.getValue("OAuthRefreshToken"))) {
            row.setValue("OAuthRefreshToken", connection.getValue("OAuthRefreshToken"));
         }

         if(StringUtil.isNullOrEmpty(row.getValue("OAuthAccessTokenSecret")) && !StringUtil.isNullOrEmpty(connection.getValue("OAuthAccessTokenSecret"))) {
            row.setValue("OAuthAccessTokenSecret", connection.getValue("OAuthAccessTokenSecret"));
         }

         if(StringUtil.isNullOrEmpty(row.getValue("OAuthClientId")) && !StringUtil.isNullOrEmpty(connection.getValue("OAuthClientId"))) {
            row.setValue("OAuthClientId", connection.getValue("OAuthClientId"));
         }

         if(StringUtil.isNullOrEmpty(row.getValue("OAuthClientSecret")) && !StringUtil.isNullOrEmpty(connection.getValue("OAuthClientSecret"))) {
            row.setValue("OAuthClientSecret", connection.getValue("OAuthClientSecret"));
         }

         if(StringUtil.isNullOrEmpty(row.getValue("CallbackUrl")) && !StringUtil.isNullOrEmpty(connection.getValue("CallbackUrl"))) {
            row.setValue("CallbackUrl", connection.getValue("CallbackUrl"));
         }

         StringUtil.mergeRows(row, connection);
      }

   }

   public static void mapOAuthParams(ExecutionContext row) throws FunctionException {
      row.setValue("token", row.getValue("OAuthAccessToken"));
      row.setValue("token_secret", row.getValue("OAuthAccessTokenSecret"));
      row.setValue("authorize_url", row.getValue("OAuthAuthorizationUrl"));
      row.setValue("access_token_url", row.getValue("OAuthAccessTokenUrl"));
      row.setValue("callback_url", row.getValue("CallbackUrl"));
      row.setValue("client_id", row.getValue("OAuthClientId"));
      row.setValue("client_secret", row.getValue("OAuthClientSecret"));
      row.setValue("response_type", row.getValue("ResponseType"));
      row.setValue("grant_type", row.getValue("GrantType"));
      row.setValue("other_options", row.getValue("OtherOptions"));
      row.setValue("post_data", row.getValue("PostData"));
      row.setValue("refresh_token", row.getValue("OAuthRefreshToken"));
      row.setValue("request_token_url", row.getValue("OAuthRequestTokenUrl"));
      row.setValue("sign_method", row.getValue("SignMethod"));
      row.setValue("version", row.getValue("OAuthVersion"));
   }
}
