package GarnoRio;

class ConnectorWrapperFactory {
	
	/**
	 * Wraps the connector in a wrapper.  If the wrapper fails to load
	 * then null is returned.
	 */
	public static SslEndpoint wrap(ServiceSource source, Object connector) {
		return createWrapper(source, connector);
	}
	
	// Create a wrapper for the specified connector.
	private static SslEndpoint createWrapper(ServiceSource source, Object connector) {
		try {
			return new EventSink(source, connector) {
				
				@Override
				public void onSqlData(byte[] data, String originalSql, String rsbApi, String formattedSql, boolean[] flags) {
					source.fireSqlData(data, originalSql, rsbApi, formattedSql, flags);
				}
				
				@Override
				public void onSql(String sql) {
					source.fireSql(sql);
				}
				
				@Override
				public void onException(CompressionException e, Object objSrc,
				    Object connection) {
					source.fireException(e, objSrc, connection);
				}

			};
		} catch (Throwable t) {
			return null;
		}
	}

}
