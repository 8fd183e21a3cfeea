package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.soundboard.storage.SoundFileCopier;
import app.soundboard.storage.SoundboardStorage;

import me.pelvevio.johannes.customsoundboard.R;
import me.pelvevio.johannes.customsoundboard.Sound;
import me.pelvevio.johannes.customsoundboard.Soundboard;

/**
 * This class provides functions to create, delete and read/write content from and to soundboards and their sounds which are stored in an SQLite database.
 * <p>
 * While updating or inserting a sound, {@code columns} is used to decide which {@link Column}s (like type, path/url, names etc) need to be taken into account.
 * For reading, {@code columnsWithId} is used because the sound from the database also requires a column with the id of the sound
 * <p>
 * Note that when reading a sound from the database, some strings need to be read as other datatypes. The {@link Column#convertMethod}s handle this conversion for all {@link Column}s.
 * <p>
 * When adding new attributes/columns, four things need be done:
 * <p>
 * 1.) Update {@link SoundboardDatabaseHelper#columns}
 * 2.) Provide necessary fields in the new {@link Column} itself (take in mind that a {@link Method} can be provided as {@link Column#convertMethod} to convert values from the database to parameter values (e.g. "0" to 0)
 * 3.) Add new update commands to {@link SoundboardDatabaseHelper#onUpgrade(SQLiteDatabase, int, int)}
 * 4.) Increase database version ({@link SoundboardDatabaseHelper#DATABASE_VERSION})
 * <p>
 * Example (upgrading from version 7 to 8):
 * -The columns {@code fadeIn} ({@code String}), {@code fadeOut} ({@code String}), {@code fadeInOnPlay} ({@code String}), {@code fadeOutOnPause} ({@code String}) and {@code fadeOutOnStop} ({@code String}) are added.
 * -Upgrading the database involves those code lines:
 * case 7:                 <- the case number represents the old version. The database upgrades from v7 to v8
 * database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN fadeIn TEXT;");                    <-|
 * database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN fadeOut TEXT;");                    |
 * database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN fadeInOnPlay TEXT;");         <- In this case 5 new columns are being added to the table
 * database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN fadeOutOnPause TEXT;");             |
 * database.execSQL("ALTER TABLE [" + table + "] ADD COLUMN fadeOutOnStop TEXT;");            <-|
 */

@Deprecated
public class SoundboardDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
     * as oldVersion.
     */
    public static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "soundboards.db";

    private Context context;

    public SoundboardDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
        // Fills both static column lists now, because updateSound, insertSound, readSoundboards
        // and createTable read the columns and columnsWithId fields directly instead of calling
        // the getters. Any of them would throw a NullPointerException on a list that was never
        // built.
        getColumnsWithId();
    }

    private static ArrayList<Column> columns;
    private static ArrayList<Column> columnsWithId;

    public ArrayList<Soundboard> getSoundboards()
    {
        return readSoundboards(null);
    }

    /**
     * This method returns a list of {@code Column}s which contain infos about all the columns that are contained in a database table.
     * The list is cached for future use and is only created once.
     * <p>
     * Note that {@link #getColumns()} does NOT contain a column for storing the id which is why when reading sounds from the database a {@link Column} for storing the id has to be added.
     * This method adds the id column as if it was the first column.
     *
     * @return a list of {@code Column}s with a {@code Column} for the id (primary key, autoincremented)
     */
    public static ArrayList<Column> getColumnsWithId()
    {
        if (columnsWithId == null)
        {
            // This is a copy, so inserting the id column at index 0 leaves columns without it.
            // Later changes to columns do not reach this cached copy.
            columnsWithId = new ArrayList<>((columns != null ? columns : getColumns()));
            try
            {
                // id comes first, so CREATE TABLE lists it first. It is read back through parseInt
                // like the other INTEGER columns.
                columnsWithId.add(0, new Column("id", "id", false, false, "INTEGER", int.class).setPrimaryKey(true).setAutoIncrement(true).setConvertMethod(Integer.class.getMethod("parseInt", String.class)));
            } catch (Exception e)
            {
                // getMethod declares the checked NoSuchMethodException. It is logged and rethrown
                // unchecked so callers need no handler.
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Error while getting a method (for id)");
                crashlytics.recordException(new RuntimeException());

                throw new RuntimeException();
            }
        }
        return columnsWithId;
    }

    /**
     * This method returns a list of {@code Column}s which contain infos about the columns that are contained in the database table.
     * The list is cached for future use and is only created once.
     *
     * @return a list of {@code Column}s which contain infos about all the columns that are written to/read from in the database
     */
    public static ArrayList<Column> getColumns()
    {
        // Built once per process and shared by all instances. The order here is the column order
        // of every INSERT and UPDATE.
        if (columns == null)
        {
            columns = new ArrayList<>();
            try
            {
                columns.add(new Column("name", "name", false, true, "TEXT", String.class));
                // The enum is written with toString() because stringify is set, and read back with
                // valueOf. So toString() must return a constant name.
                columns.add(new Column("type", "type", true, true, "TEXT", Sound.SourceType.class).setConvertMethod(Sound.SourceType.class.getMethod("valueOf", String.class)));
                columns.add(new Column("pathOrUrl", "pathOrUrl", false, true, "TEXT", String.class));
                columns.add(new Column("startTime", "startTime", false, false, "INTEGER", int.class).setConvertMethod(Integer.class.getMethod("parseInt", String.class)));
                columns.add(new Column("stopTime", "stopTime", false, false, "INTEGER", int.class).setConvertMethod(Integer.class.getMethod("parseInt", String.class)));
                columns.add(new Column("thumbnailPath", "thumbnailPath", false, true, "TEXT", String.class));
                // A Sound without a color code stores "" in this column.
                columns.add(new Column("colorCode", "colorCode", false, true, "TEXT", String.class).setEnabledMethodName("hasColorCode").setDefaultValue(""));
                columns.add(new Column("loopCount", "loopCount", false, false, "INTEGER", int.class).setDefaultValue(0).setConvertMethod(Integer.class.getMethod("parseInt", String.class)));
                columns.add(new Column("position", "position", false, false, "INTEGER", int.class).setConvertMethod(Integer.class.getMethod("parseInt", String.class)));
                // Booleans are stored as TEXT "true" or "false", the strings Boolean.toString
                // writes and parseBoolean reads. Any other text reads back as false.
                columns.add(new Column("fadeIn", "fadeIn", false, true, "TEXT", boolean.class).setConvertMethod(Boolean.class.getMethod("parseBoolean", String.class)).setDefaultValue(false));
                columns.add(new Column("fadeOut", "fadeOut", false, true, "TEXT", boolean.class).setConvertMethod(Boolean.class.getMethod("parseBoolean", String.class)).setDefaultValue(false));
                columns.add(new Column("fadeInOnPlay", "fadeInOnPlay", false, true, "TEXT", boolean.class).setConvertMethod(Boolean.class.getMethod("parseBoolean", String.class)).setDefaultValue(false));
                columns.add(new Column("fadeOutOnPause", "fadeOutOnPause", false, true, "TEXT", boolean.class).setConvertMethod(Boolean.class.getMethod("parseBoolean", String.class)).setDefaultValue(false));
                columns.add(new Column("fadeOutOnStop", "fadeOutOnStop", false, true, "TEXT", boolean.class).setConvertMethod(Boolean.class.getMethod("parseBoolean", String.class)).setDefaultValue(false));
                columns.add(new Column("fadeInTime", "fadeInTime", false, false, "INTEGER", int.class).setConvertMethod(Integer.class.getMethod("parseInt", String.class)).setDefaultValue(0));
                columns.add(new Column("fadeOutTime", "fadeOutTime", false, false, "INTEGER", int.class).setConvertMethod(Integer.class.getMethod("parseInt", String.class)).setDefaultValue(0));
            } catch (Exception ex)
            {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Error while getting a method");
                crashlytics.recordException(new RuntimeException());

                throw new RuntimeException();
            }

        }
        return columns;
    }

    /**
     * This method returns the raw value of the column's attribute for the given sound (or the column's default value)
     *
     * @param column the column which the value is used for. It contains infos about e.g. how the value needs to be returned / the return type
     * @param obj    the sound
     * @return the value (stringified if required by the column), or null if it could not be read
     */
    public static Object getRawValue(Column column, Sound obj)
    {
        try
        {
            // A Sound whose enabled method returns false gets defaultValue, for example "" for
            // colorCode when hasColorCode() is false. defaultValue is only read here, so it has no
            // effect on columns without an enabledMethodName.
            if (column.enabledMethodName != null && !(boolean) obj.getClass().getMethod(column.enabledMethodName).invoke(obj))
                // If the enabledMethod is specified for the column (e.g. obj.hasColorCode() if the column is colorCodeColumn) and the return value of the method is false (e.g. the Sound doesn't have a colorcode), return the default value (e.g. "" for the colorCode column)
                return column.defaultValue;

            Object value = obj.getClass().getMethod(column.getterName()).invoke(obj);

            if (column.stringify)
                return value.toString();
            else
                return value;
        } catch (Exception e)
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("Error while getting raw return value from attributeName for column " + column.columnName);
            crashlytics.recordException(e);

            e.printStackTrace();
        }
        // Any reflection failure, including a null getter result on a stringify column, is logged
        // and yields null rather than throwing.
        return null;
    }

    /**
     * This method returns a value which can be used to write into the database (e.g. '<value>' or NULL)
     *
     * @param column the column which the method is used for. It contains infos about e.g. how the value needs to be returned / the return type
     * @param obj    the sound
     * @return a String which contains the value and perhaps quotation marks. (e.g. "'<value>'" or NULL)
     * This string can be used to insert a value into the database using a String-builder/sql-statement
     */
    public static String getSqlValue(Column column, Sound obj)
    {
        StringBuilder value = new StringBuilder();
        if (column.quoted)
            value.append("'");

        Object rawValue = getRawValue(column, obj);
        // Quotation marks inside a quoted value are escaped by doubling them
        value.append(column.quoted ? String.valueOf(rawValue).replace("'", "''") : rawValue);

        if (column.quoted)
            value.append("'");

        return value.toString();
    }

    private static String quoteIdentifier(String name)
    {
        // For example, My "Best" Board becomes "My ""Best"" Board", so any table name can be used
        // as an identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void deleteSound(Sound sound, String soundboard)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + quoteIdentifier(soundboard) + " WHERE id = \"" + sound.getId() + "\"");
        db.close();
    }

    public void deleteSoundFromBoard(Sound sound, Soundboard soundboard)
    {
        deleteSound(sound, soundboard.getName());
    }

    public void dropTable(Soundboard soundboard)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(soundboard.getName()));
        db.close();
    }

    public void updateSound(Sound sound, String soundboard)
    {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder statement = new StringBuilder("UPDATE " + quoteIdentifier(soundboard) + " SET ");

        // This uses columns, which has no id, so the id appears only in the WHERE clause and is
        // never overwritten. The last pair ends with a space so WHERE follows it, e.g. UPDATE
        // "Board" SET name = 'A', ..., fadeOutTime = 0 WHERE id = 3
        for (int i = 0; i < columns.size(); i++)
        {
            Column c = columns.get(i);
            statement.append(c.columnName);
            statement.append(" = ");
            statement.append(getSqlValue(c, sound));
            if (i == columns.size() - 1)
                statement.append(" ");
            else
                statement.append(", ");

        }
        statement.append("WHERE ").append("id").append(" = ").append(sound.getId());

        db.execSQL(statement.toString());
        db.close();
    }

    public void updateSoundInBoard(Sound sound, Soundboard soundboard)
    {
        updateSound(sound, soundboard.getName());
    }

    public void insertSound(Sound sound, String soundboard, boolean autoincrementId)
    {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder statement = new StringBuilder("INSERT INTO " + quoteIdentifier(soundboard) + " (");

        // With autoincrementId, id is left out and SQLite assigns one. Otherwise the sound's own
        // id is written, and an id already in the table fails the PRIMARY KEY, so execSQL throws.
        ArrayList<Column> c = (autoincrementId ? columns : columnsWithId);
        for (int i = 0; i < c.size(); i++)
        {
            statement.append(c.get(i).columnName);

            if (i == c.size() - 1)
                statement.append(") VALUES (");
            else
                statement.append(", ");
        }
        // Names and values walk the same list in the same order, so the nth value lines up with
        // the nth column name.
        for (int i = 0; i < c.size(); i++)
        {
            statement.append(getSqlValue(c.get(i), sound));
            if (i == c.size() - 1)
                statement.append(")");
            else
                statement.append(", ");

        }
        db.execSQL(statement.toString());
        Bundle bundle = new Bundle();
        bundle.putString("type", sound.getType().toString());
        // Logged only after execSQL returned without throwing.
        FirebaseAnalytics.getInstance(context).logEvent("add_sound_sql", bundle);
        db.close();
    }

    public void insertSoundInBoard(Sound sound, Soundboard soundboard, boolean autoincrementId)
    {
        insertSound(sound, soundboard.getName(), autoincrementId);
    }

    /**
     * Returns the sum of sounds from all soundboards
     *
     * @return the number of all sounds
     */
    public int countSounds()
    {
        SQLiteDatabase db = getReadableDatabase();
        // Every table except these two bookkeeping tables is counted as a soundboard.
        // sqlite_sequence exists because the id column uses AUTOINCREMENT.
        Cursor listOfTables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name != 'android_metadata' AND name != 'sqlite_sequence'", null);
        int soundCount = 0;
        // iterate through all tables
        if (listOfTables.moveToFirst())
        {
            while (!listOfTables.isAfterLast())
            {
                // ...count all elements in each table...
                Cursor countSounds = db.rawQuery("SELECT COUNT(*) AS count FROM " + quoteIdentifier(listOfTables.getString(listOfTables.getColumnIndex("name"))), null);
                if (countSounds.moveToFirst())
                {
                    soundCount += countSounds.getInt(countSounds.getColumnIndex("count")); // ...and save the value
                }
                countSounds.close();
                listOfTables.moveToNext();
            }
        }
        listOfTables.close();
        db.close();

        return soundCount;
    }

    /**
     * This method reads all existing soundboards and their sounds from the database
     */
    public ArrayList<Soundboard> readSoundboards(SQLiteDatabase database)
    {
        ArrayList<Soundboard> soundboards = new ArrayList<>();

        // Inside onUpgrade the open handle must be passed in, because calling getReadableDatabase
        // from there re-enters the helper while it is still opening and throws
        // IllegalStateException. For the same reason this method never closes the database.
        SQLiteDatabase db = (database == null ? getReadableDatabase() : database);
        Cursor listOfTables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name != 'android_metadata' AND name != 'sqlite_sequence'", null);
        if (listOfTables.moveToFirst())
        {
            while (!listOfTables.isAfterLast())
            {
                String tableName = listOfTables.getString(listOfTables.getColumnIndex("name"));
                // Rows come back in list order. The position column exists from version 7 on.
                Cursor table = db.rawQuery("SELECT * FROM " + quoteIdentifier(tableName) + " ORDER BY position ASC", null);
                ArrayList<Sound> sounds = new ArrayList<>();
                if (table.moveToFirst())
                    while (!table.isAfterLast())
                    {
                        Sound sound = new Sound();
                        for (int i = 0; i < columnsWithId.size(); i++)
                        {
                            Column column = columnsWithId.get(i);

                            // Get the value from the table using the sqlType and fieldname...
                            Object value;
                            // Only INTEGER and TEXT are read. Any other sqlType aborts the whole
                            // read with an unchecked exception.
                            if (column.sqlType.equals("INTEGER"))
                                value = table.getInt(table.getColumnIndex(column.columnName));
                            else if (column.sqlType.equals("TEXT"))
                                value = table.getString(table.getColumnIndex(column.columnName));
                            else
                            {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log("Column sqlType is unknown, c.sqlType=" + column.sqlType);
                                crashlytics.recordException(new RuntimeException());

                                throw new RuntimeException();
                            }

                            try
                            {
                                // Conversion runs only when the read value's class differs from
                                // javaType. For example, a TEXT "type" cell gives a String rather
                                // than a Sound.SourceType, so valueOf turns it into the enum,
                                // while a "name" cell is already a String and is left alone. A
                                // NULL TEXT cell gives null here: the resulting exception is
                                // caught below and logged, and the setter still runs with null.
                                if (!value.getClass().equals(column.javaType) && column.convertMethod != null) // The value read from the sqlite database is not from the type that the corresponding setter needs to set -> convert
                                {
                                    // Boxed values are parsed from their string form first...
                                    if (AppUtils.isBoxedType(value.getClass()))
                                        value = AppUtils.parseValue(value.getClass(), value.toString());
                                    // ... and then converted using the method specified in the column
                                    if (column.convertMethod.getParameterTypes()[0].equals(value.getClass()))
                                        value = column.convertMethod.invoke(sound, value);
                                }
                            } catch (Exception ex)
                            {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log("Error while converting parameter, method=" + column.convertMethod
                                        + ", javaType=" + column.javaType + ", parameter.getClass()=" + (value == null ? "not available, parameter=null" : value.getClass())
                                        + ", parameterTypes[0]=" + (column.convertMethod == null ? "not available, convertToParameterTypeMethod=null" : column.convertMethod.getParameterTypes()[0]));
                                crashlytics.recordException(ex);

                                ex.printStackTrace();
                            }

                            try
                            {
                                // ... and then invoke the setter to write it directly into the sound...
                                Method setSoundAttribute = Sound.class.getMethod(column.setterName(), column.javaType);
                                setSoundAttribute.invoke(sound, value);
                            } catch (Exception ex)
                            {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log("Error while setting value for sound using method " + column.setterName());
                                crashlytics.recordException(ex);

                                ex.printStackTrace();
                            }
                        }
                        sounds.add(sound);
                        table.moveToNext();
                    }
                else if (table.getCount() != 0)
                    return null;

                Soundboard soundboard = new Soundboard(tableName, sounds, -2, Soundboard.Configuration.createDefault(), System.currentTimeMillis());
                soundboards.add(soundboard);

                table.close();
                listOfTables.moveToNext();
            }
        }
        listOfTables.close();

        return soundboards;
    }

    public void renameTable(String name, String newName)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Only the new name is sanitized, so name must be the exact existing table name.
        db.execSQL("ALTER TABLE " + quoteIdentifier(name) + " RENAME TO " + quoteIdentifier(Soundboard.sanitizeName(newName)));
        db.close();
    }

    public void createTable(Soundboard soundboard)
    {
        StringBuilder statement = new StringBuilder("CREATE TABLE " + quoteIdentifier(soundboard.getName()) + " (");

        for (int i = 0; i < columnsWithId.size(); i++)
        {
            Column c = columnsWithId.get(i);
            statement.append(c.columnName);
            statement.append(" ");
            statement.append(c.sqlType);
            if (c.primaryKey)
            {
                statement.append(" ").append("PRIMARY KEY");
            }
            if (c.autoIncrement)
            {
                statement.append(" ").append("AUTOINCREMENT");
            }
            if (i == columnsWithId.size() - 1)
                statement.append(")");
            else
                statement.append(", ");
        }


        SQLiteDatabase db = getWritableDatabase();
        try
        {
            // A failed CREATE, for example when the table already exists, is only printed, and the
            // sounds below are still inserted.
            db.execSQL(statement.toString()); // Create table
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        for (Sound s : soundboard.getSounds())
            insertSoundInBoard(s, soundboard, true);

        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    public void migrateToNewStorage(SQLiteDatabase database)
    {
        FirebaseCrashlytics.getInstance().log("Updating to the new storage system");
        ArrayList<Soundboard> soundboards = readSoundboards(database);
        SoundboardStorage storage = new SoundboardStorage(context, false);
        for (Soundboard soundboard : soundboards)
        {
            // Add the soundboard to storage
            storage.addSoundboard(soundboard);
            // Ensure directories for downloaded and recorded sounds are created
            new SoundFileCopier(soundboard, context).ensureDirectories();
        }

        try
        {
            storage.save();
            // The flag is set only after save() returns. If save throws, the flag stays unset and
            // the error is only logged, so onUpgrade goes on.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_updated_to_new_storage_system), true).apply();

            FirebaseAnalytics.getInstance(context).logEvent("upgrade_to_new_storage_system", new Bundle());
        } catch (Exception ex)
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("Error while updating to the new storage system");
            crashlytics.recordException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name != 'android_metadata' AND name != 'sqlite_sequence'", null);

        FirebaseCrashlytics.getInstance().log("database onUpgraded, oldVersion=" + oldVersion + ", newVersion=" + newVersion);

        // Upgrade each table
        if (cursor.moveToFirst())
            while (!cursor.isAfterLast())
            {
                // Downgrades change nothing here.
                if (newVersion > oldVersion)
                {
                    boolean needToRecreateTable = true;
                    String table = cursor.getString(cursor.getColumnIndex("name"));
                    // Cases 1 to 8 have no break, so an old version runs its own step and then
                    // every later one in order, down to case 9, which migrates and leaves the
                    // switch. A step placed after that break runs only for databases that start at
                    // exactly that version.
                    switch (oldVersion)
                    {
                        case 1:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN startTime INTEGER;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN stopTime INTEGER;");

                        case 2:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN thumbnailPath TEXT;");

                        case 3:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN colorCode TEXT;");

                        case 4:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN loopCount INTEGER;");

                        case 5:
                            // Move downloaded and recorded files into their own directories
                            Soundboard tempSoundboard = new Soundboard();
                            tempSoundboard.setName(table);

                            SoundFileCopier copier = new SoundFileCopier(tempSoundboard, context);
                            copier.ensureDirectories();

                            File[] files = copier.getSoundsDirectory().listFiles();
                            ArrayList<File> movedFiles = new ArrayList<>();

                            for (File file : files)
                                if (!file.isDirectory())
                                {
                                    File moveTo;
                                    // Names matching the backup pattern go to the recorded
                                    // directory and all other plain files go to the downloaded
                                    // directory. Subdirectories stay where they are.
                                    if (file.getName().matches(SoundFileCopier.getBackupNamePattern()))
                                        moveTo = new File(copier.getRecordedDirectory(), file.getName());
                                    else
                                        moveTo = new File(copier.getDownloadedDirectory(), file.getName());

                                    movedFiles.add(moveTo);
                                    file.renameTo(moveTo);
                                }

                            // Point the stored paths to the moved files
                            Cursor tableCursor = database.rawQuery("SELECT * FROM " + quoteIdentifier(table), null);
                            if (tableCursor.moveToFirst())
                                while (!tableCursor.isAfterLast())
                                {
                                    String pathOrUrl = tableCursor.getString(tableCursor.getColumnIndex("pathOrUrl"));
                                    int id = tableCursor.getInt(tableCursor.getColumnIndex("id"));

                                    for (File f : movedFiles)
                                        if (pathOrUrl.matches(".*"+SoundFileCopier.getBackupNamePattern()))
                                            if (pathOrUrl.contains(f.getName()))
                                            {
                                                database.execSQL("UPDATE " + quoteIdentifier(table) + " SET pathOrUrl = \"" + SoundFileCopier.getFileUri(context, f).toString() +  "\" WHERE id = " + id + ";");
                                                movedFiles.remove(f);
                                                // The break directly after remove is required,
                                                // because continuing the for-each over movedFiles
                                                // after removing from it would throw
                                                // ConcurrentModificationException. Removing also
                                                // means each moved file updates at most one row.
                                                break;
                                            }

                                    tableCursor.moveToNext();
                                }

                        case 6:
                            // Add a new column "position" that saves the position of the sound in the list
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN position INTEGER;");
                            // Existing rows take their id order as their list order.
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET position = id"); // Just set the position to the id and assume that the user hasn't changed the order

                        case 7:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeIn TEXT;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeOut TEXT;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeInOnPlay TEXT;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeOutOnPause TEXT;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeOutOnStop TEXT;");
                            // Set the fade-in and fade-out preferences to the defaults or users entries
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // The global preferences stored so far become each sound's starting
                            // values. They are written as "true" or "false" so parseBoolean reads
                            // them back.
                            boolean fadeIn = preferences.getBoolean(context.getString(R.string.pref_enable_fade_in), false);
                            boolean fadeOut = preferences.getBoolean(context.getString(R.string.pref_enable_fade_out), false);
                            boolean fadeInOnPlay = preferences.getBoolean(context.getString(R.string.pref_enable_fade_in_on_play), false);
                            boolean fadeOutOnPause = preferences.getBoolean(context.getString(R.string.pref_enable_fade_out_on_pause), false);

                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeIn = \"" + fadeIn + "\"");
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeOut = \"" + fadeOut + "\"");
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeInOnPlay = \"" + fadeInOnPlay + "\"");
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeOutOnPause = \"" + fadeOutOnPause + "\"");

                            // No preference is read for fadeOutOnStop, so it always starts as
                            // "false".
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeOutOnStop = \"false\"");

                        case 8:
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeInTime INTEGER;");
                            database.execSQL("ALTER TABLE " + quoteIdentifier(table) + " ADD COLUMN fadeOutTime INTEGER;");
                            // Existing rows get 0 instead of NULL.
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeInTime = 0");
                            database.execSQL("UPDATE " + quoteIdentifier(table) + " SET fadeOutTime = 0");

                        case 9:
                            FirebaseCrashlytics.getInstance().log("Upgrading soundboard table to new storage system");
                            // Soundboards are read through the handle onUpgrade received, once the
                            // last table has its columns, so every table is read upgraded and once.
                            if (cursor.isLast())
                                migrateToNewStorage(database);
                            needToRecreateTable = false;
                            break;
                        default:
                            // Only reached for versions without a case. Every such version except
                            // 10 drops the table below.
                            needToRecreateTable = oldVersion != 10;
                            break;
                    }

                    if (needToRecreateTable)
                    {
                        // onCreate has an empty body, so this drops the table and creates nothing
                        // in its place.
                        database.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(cursor.getString(cursor.getColumnIndex("name"))) + ";");
                        onCreate(database);
                    }
                }
                cursor.moveToNext();
            }
        try
        {
            // A failure while closing is only logged, so the upgrade still completes.
            cursor.close();
        } catch (Exception e)
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("Error while closing cursor");
            crashlytics.recordException(e);
        }

    }

    public static class Column
    {
        public String columnName;
        public String attributeName;
        public boolean stringify; // Bolean indicating whether the column only contains a String equal to another objects toString()-method
        public boolean quoted; // Boolean indicating whether the values of this column have to be written using quotation marks
        public boolean primaryKey;
        public boolean autoIncrement;
        public String sqlType;
        public Class javaType;
        public String enabledMethodName; // Method of an object that, if specified, needs to return true in order to use the attributeName (otherwise defaultValue is used). E.g. obj.hasColorCode() if the column is responsible for the attribute colorCode
        public Method convertMethod; // Method that is used to convert a string to the type of the parameter e.g. Integer.class.getMethod("parseInt", String.class)) when loading values from the database
        public Object defaultValue; // Default value that is used when the enabledMethod returns false

        /**
         * This class contains infos about what the name of the column is, and what this column  stores
         *
         * @param columnName  the name of this column
         * @param stringify   gives information wether the values in thise column need to be stringified
         * @param quoted      gives information wether the values in this column need to be written in quotation marks to database
         * @param sqlType     the type (or constraints) of this column
         * @param javaType the type that the sound's getter returns; e.g. Integer.class
         *
         * -----------------------------------------------------------------------------------------------------------------------
         *
         * fieldName: name under which the attribute can be accessed from the requested object (e.g. "type" is used for Sound#getType())
         * stringify: Some attributes are not Strings but can be converted to strings using the .toString()-method
         * quoted: Boolean indicating whether the value in the database need to be in quotation marks, e.g. usually values of TEXT values need quotation marks
         * sqlType: The type or constraints of the value that need to be used when creating the table, e.g. TEXT
         * javaType: the type that the sound's getter returns; e.g. String for the name or Sound.SourceType for Sound#getType()
         */
        public Column(String columnName, String fieldName, boolean stringify, boolean quoted, String sqlType, Class javaType)
        {
            this.columnName = columnName;
            this.attributeName = fieldName;
            this.stringify = stringify;
            this.quoted = quoted;
            this.sqlType = sqlType;
            this.javaType = javaType;
        }

        public String getterName()
        {
            // For example, attributeName "fadeIn" with javaType boolean gives "isFadeIn", and
            // "colorCode" gives "getColorCode". An empty attributeName throws
            // StringIndexOutOfBoundsException.
            return  (javaType == boolean.class ? "is" : "get") + attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);
        }
        public String setterName()
        {
            // For example, "loopCount" gives "setLoopCount"; unlike the getter, the prefix does
            // not depend on javaType.
            return "set" + attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);
        }

        public Column setPrimaryKey(boolean isPrimaryKey)
        {
            this.primaryKey = isPrimaryKey;
            return this;
        }

        public Column setAutoIncrement(boolean autoincrement)
        {
            this.autoIncrement = autoincrement;
            return this;
        }

        public Column setEnabledMethodName(String enabledMethodName)
        {
            this.enabledMethodName = enabledMethodName;
            return this;
        }

        public Column setConvertMethod(Method convertMethod)
        {
            this.convertMethod = convertMethod;
            return this;
        }

        public Column setDefaultValue(Object defaultValue)
        {
            this.defaultValue = defaultValue;
            return this;
        }
    }
}
