/*
 * Writes an array's elements to a text file, one per line, using reflection to descend into
 * objects, collections and nested arrays. Each dump uses a new instance whose writer and depth
 * live only for that call. writeTo opens the file, writeArray walks the top level, and writeObject
 * recurses, with openBlock and closeBlock moving the indent one level up and down. Objects appear
 * as their simple class name followed by their own instance fields one level deeper, and strings
 * are quoted only when they could be misread.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Collection;

public class ObjectDumper {
    public static final int INDENT_WIDTH = 4;
    public static final String LOG_FILE_PATH = AppConfig.appDir + "/rss3.txt";

    /**
     * Open only during writeTo; every write helper assumes it is set.
     */
    BufferedWriter writer;
    /**
     * Nesting level, with four spaces written per level; openBlock and closeBlock are called in
     * pairs, so each block ends at the level it began.
     */
    int depth;

    /**
     * Keeps only the text after the last dot, so "a.b.Song" gives "Song" and a name with no dot
     * comes back whole.
     */
    static String stripPackage(String className) {
        int x = className.lastIndexOf('.');
        if (x >= 0) {
            return className.substring(x + 1);
        } else {
            return className;
        }
    }
    
    /**
     * Dumps the elements of an array to outfile.
     */
    @Deprecated
    public static void dump(Object obj, String outfile) throws IOException {
        // obj must be an array; anything else makes Array.getLength throw
        // IllegalArgumentException, which writeTo logs and rethrows.
        new ObjectDumper().writeTo(obj, outfile);
    }

    private void writeTo(Object obj, String outfile) throws IOException {
        try {
            // FileWriter replaces any existing content. The writer is closed in finally whether
            // writing succeeds or not, and both I/O and runtime failures are logged, then
            // rethrown.
            writer = new BufferedWriter(new FileWriter(outfile));
            writeArray(obj);
        } catch (IOException e) {
            ExceptionLogger.logException(e);
            throw e;
        } catch (RuntimeException e) {
            ExceptionLogger.logException(e);
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Picks how writeArray reads elements: 2 to 9 for primitive component types, 1 for String and
     * 0 for everything else, including boxed types and Object.
     */
    static int primitiveTypeCode(Class type) {
        return	type == String.class	? 1 :
        		type == boolean.class	? 2 :
        		type == int.class		? 3 :
        		type == long.class		? 4 :
        		type == double.class	? 5 :
        		type == char.class		? 6 :
        		type == byte.class		? 7 :
        		type == float.class		? 8 :
        		type == short.class		? 9 :
        		0;
    }

    private void writeArray(Object obj) throws IOException {
        // Primitive arrays are read element by element through the matching Array getter; for
        // codes 0 and 1 the switch matches no case, so this loop writes nothing and the loops
        // below handle those arrays.
        int length = Array.getLength(obj);
        Class componentType = obj.getClass().getComponentType();
        final int primitiveTypeCode = primitiveTypeCode(componentType);

        for (int ii = 0; ii < length; ii++) {
            switch (primitiveTypeCode) {
            case 2:
                writeIndentedLine(String.valueOf(Array.getBoolean(obj, ii)));
                break;
            case 3:
                writeIndentedLine(String.valueOf(Array.getInt(obj, ii)));
                break;
            case 4:
                writeIndentedLine(String.valueOf(Array.getLong(obj, ii)));
                break;
            case 5:
                writeIndentedLine(String.valueOf(Array.getDouble(obj, ii)));
                break;
            case 6:
                writeIndentedLine(String.valueOf(Array.getChar(obj, ii)));
                break;
            case 7:
                writeIndentedLine(String.valueOf(Array.getByte(obj, ii)));
                break;
            case 8:
                writeIndentedLine(String.valueOf(Array.getFloat(obj, ii)));
                break;
            case 9:
                writeIndentedLine(String.valueOf(Array.getShort(obj, ii)));
                break;
            }
        }
        
        if (primitiveTypeCode == 0) {
            // Code 0 means a reference component type, so the cast holds; each element, null
            // included, goes through writeObject and may open nested blocks.
            for (Object element : (Object[]) obj) {
                writeObject(element);
            }
        } else if (primitiveTypeCode == 1) {
            for (String element : (String[]) obj) {
                // Escaping writes a null element as the bare word null, while a literal "null"
                // string is quoted.
                writeIndentedLine(escape(element));
            }
        }
    }

    private void writeCollection(Collection obj) throws IOException {
        // The collection is flattened to an Object[] and written like an array, so its elements
        // appear with no heading line.
        writeArray(obj.toArray());
    }

    private <E> void writeObject(E obj) throws IOException {
        if (obj == null) {
            writeIndentedLine("null");
        } else {
            Class<? extends Object> type = obj.getClass();

            if (type.isArray()) {
                writeArray(obj);
            } else if (Collection.class.isInstance(obj)) {
                writeCollection((Collection) obj);
            } else if (obj instanceof String) {
                writeIndentedLine(escape((String) obj));
            } else {
                // For a Song with int id 3 and String title "A" at depth 0, the output is "Song",
                // "    id 3", "    title A".
                openBlock(stripPackage(type.getName()));
                // getDeclaredFields returns only fields declared by this class, so inherited
                // fields are not written.
                final Field[] fields = type.getDeclaredFields();
                int nw = 0;
                for (int ii = 0; ii < fields.length; ii++) {
                    final Field field = fields[ii];
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    final boolean accessible = field.isAccessible();
                    field.setAccessible(true);
                    // nw counts every instance field visited, including fields later skipped
                    // because they are null.
                    nw ++;
                    Class<? extends Object> fieldType = field.getType();
                    if (fieldType.isPrimitive() && ! fieldType.isArray()) {
                        writeField(field, obj);
                    } else if (fieldType == String.class) {
                        try {
                            String string = (String) field.get(obj);
                            if (string == null) {
                                // Null strings are left out entirely rather than written as null.
                                continue;
                            }
                            writeStringField(field.getName(), string);
                        } catch (IllegalAccessException e) {
                            ExceptionLogger.logException(e);
                        }
                    } else {
                        try {
                            Object fieldValue = field.get(obj);
                            if (fieldValue == null) {
                                continue;
                            }
                            // A nested object gets two headings, the field name here and then its
                            // class name from writeObject, so its fields sit two levels deeper.
                            openBlock(field.getName());
                            writeObject(fieldValue);
                            closeBlock();
                        } catch (IllegalAccessException e) {
                            ExceptionLogger.logException(e);
                        }
                    }
                    if (! accessible) {
                        field.setAccessible(accessible);
                    }
                }
                // A class with no instance fields of its own is written as its toString result, on
                // one line at the current depth.
                if (nw == 0) {
                    try {
                        String methodResult = (String) type.getMethod("toString").invoke(obj);
                        writeIndentedLine(methodResult);
                    } catch (NoSuchMethodException e) {
                    	ExceptionLogger.logException(e);
                    } catch (InvocationTargetException e) {
                    	ExceptionLogger.logException(e);
                    } catch (IllegalAccessException e) {
                    	ExceptionLogger.logException(e);
                    }
                }
                closeBlock();
            }
        }
    }

    private <E> void writeField(Field field, E obj) throws IOException {
        try {
            // field.get boxes the primitive, so String.valueOf yields text such as 42 or true.
            final Object prim = field.get(obj);
            writeKeyValue(field.getName(), String.valueOf(prim));
        } catch (IllegalAccessException e) {
        	ExceptionLogger.logException(e);
        }
    }

    /**
     * Quotes a string only when it starts with a double quote, equals the word null or contains a
     * line break; otherwise it comes back unchanged. Inside quotes, backslashes and double quotes
     * get a backslash, while line breaks stay as they are: say "hi" is left alone, but "x becomes
     * "\"x". A null input gives the unquoted word null.
     */
    private String escape(String stringValue) {
        if (stringValue == null) {
            stringValue = "null";
        } else {
            int ls = stringValue.length();
            boolean escape = false;
            if (ls > 0) {
                escape = escape || stringValue.charAt(0) == '"';
            }
            escape = escape || "null".equals(stringValue);
            for (int ii = 0; ii < ls; ii++) {
                if (isNewline(stringValue.charAt(ii))) {
                    escape = true;
                }
            }
            if (escape) {
                StringBuilder sb = new StringBuilder();
                sb.append('"');
                for (int ii = 0; ii < ls; ii++) {
                    char ch = stringValue.charAt(ii);
                    if (ch == '\\') {
                        sb.append('\\').append('\\');
                    } else if (ch == '\"') {
                        sb.append('\\').append('\"');
                    } else {
                        sb.append(ch);
                    }
                }
                sb.append('"');
                stringValue = sb.toString();
            }
        }
        return stringValue;
    }

    private void writeStringField(String name, String stringValue) throws IOException {
        writeKeyValue(name, escape(stringValue));
    }

    /**
     * LF, CR, NEL and the Unicode line and paragraph separators all count as line breaks.
     */
    private boolean isNewline(char ch) {
        switch (ch) {
        case '\n':
        case '\r':
        case '\u0085':
        case '\u2028':
        case '\u2029':
            return true;
        default:
            return false;
        }
    }

    private void writeIndent() throws IOException {
        int depth = this.depth;
        for (int ii = 0; ii < depth; ii++) {
            writer.write("    ");
        }
    }

    private void writeKeyValue(String key, String value) throws IOException {
        writeIndent();
        writer.write(key);
        writer.write(' ');
        writer.write(value);
        writer.write('\n');
    }

    private void writeIndentedLine(String text) throws IOException {
        writeIndent();
        writer.write(text);
        writer.write('\n');
    }

    /**
     * The heading goes at the current indent and depth rises afterwards, so the lines that follow
     * nest under it; closeBlock writes nothing and only lowers depth.
     */
    private void openBlock(String name) throws IOException {
        writeIndent();
        writer.write(name);
        writer.write('\n');
        depth++;
    }

    private void closeBlock() {
        depth--;
    }

}
