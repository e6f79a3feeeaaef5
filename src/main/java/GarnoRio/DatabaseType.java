package GarnoRio;

enum DatabaseType {
   MySQL,
   SQLServer,
   Derby,
   Oracle,
   PostgreSQL,
   Generic;

   public static final DatabaseType[] getValues() {
      DatabaseType[] all = values();
      DatabaseType[] copy = new DatabaseType[all.length];
      System.arraycopy(all, 0, copy, 0, all.length);
      return copy;
   }

   public static DatabaseType fromName(String name) {
      return (DatabaseType)Enum.valueOf(DatabaseType.class, name);
   }
}
