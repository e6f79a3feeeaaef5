package GarnoRio;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/** A statement run on the driver for a TDS client: its parsed statement and result, read as TDS rows and columns. */
class BoundStatement implements ResultSetReader {
	private final Statement2 statement;
	private final PreparedQuery result;
	private final long version;

	BoundStatement(Statement2 statement, PreparedQuery result, long version) {
		this.statement = statement;
		this.result = result;
		this.version = version;
	}

	public int getColumnCount() {
		try {
			ResultSetMetaData md = result == null ? null : result.getMetaData();
			return md == null ? 0 : md.getColumnCount();
		} catch (Exception e) {
			throw new ProtocolException(16, CryptoException2.describe(e));
		}
	}

	public boolean next() throws Exception {
		return result.moveNext();
	}

	public Object getValue(int column) throws Exception {
		return result.getObject(column + 1);
	}

	/** The column as a TDS type: integers INTN, booleans BITN, decimals NUMERICN, floats FLTN, timestamps DATETIMN, dates DATEN, the rest NVARCHAR. */
	public void describe(int column, TdsColumnInfo info) {
		try {
			describe(result.getMetaData(), column + 1, info);
		} catch (Exception e) {
			throw new ProtocolException(16, CryptoException2.describe(e));
		}
	}

	private void describe(ResultSetMetaData md, int i, TdsColumnInfo info) throws Exception {
		info.name = md.getColumnLabel(i);
		info.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
		info.readOnly = md.isReadOnly(i);
		info.key = false;
		info.scale = 0;
		info.precision = 0;
		switch (md.getColumnType(i)) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
				info.type = 0x26;
				info.width = 4;
				break;
			case Types.BIGINT:
				info.type = 0x26;
				info.width = 8;
				break;
			case Types.BIT: case Types.BOOLEAN:
				info.type = 0x68;
				info.width = 1;
				break;
			case Types.DECIMAL: case Types.NUMERIC:
				info.type = 0x6C;
				info.width = 17;
				info.precision = Math.max(1, Math.min(38, md.getPrecision(i)));
				info.scale = Math.max(0, md.getScale(i));
				break;
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				info.type = 0x6D;
				info.width = 8;
				break;
			case Types.TIMESTAMP:
				info.type = 0x6F;
				info.width = 8;
				break;
			case Types.DATE:
				info.type = 0x28;
				info.width = 3;
				break;
			default:
				int size = md.getColumnDisplaySize(i);
				info.type = (byte)0xE7;
				info.width = size > 0 && size <= 4000 ? size * 2 : version >= 0x72090002L ? 0xFFFF : 8000;
		}
	}

	public Metadata getMetadata() {
		if (statement == null || statement.tableName == null || statement.tableName.length() == 0)
			return null;
		try {
			return SqlSource.parseName(statement.tableName);
		} catch (Exception e) {
			return null;
		}
	}
}
