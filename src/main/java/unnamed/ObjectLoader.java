package unnamed;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back an array dumped by ObjectDumper: a line with the element's simple class name (or
 * null) at depth 0, then one "field value" line per primitive or String field, four spaces deeper.
 * Quoted values may span lines and use \\ and \" escapes. Deeper blocks (nested objects) are
 * skipped, and fields that were not written keep the value the no-arg constructor gives them.
 */
public class ObjectLoader {

	private final String text;
	private int pos;

	private ObjectLoader(String text) {
		this.text = text;
	}

	/**
	 * @return an array of elementType, or null when the file does not exist
	 */
	public static Object load(String path, Class<?> elementType) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Reader reader = new FileReader(file);
		try {
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		List<Object> elements = new ObjectLoader(sb.toString()).readElements(elementType);
		Object result = Array.newInstance(elementType, elements.size());
		for (int i = 0; i < elements.size(); i++) {
			Array.set(result, i, elements.get(i));
		}
		return result;
	}

	private List<Object> readElements(Class<?> elementType) throws IOException {
		List<Object> elements = new ArrayList<Object>();
		String simpleName = ObjectDumper.stripPackage(elementType.getName());
		Object current = null;
		while (pos < text.length()) {
			int spaces = 0;
			while (pos < text.length() && text.charAt(pos) == ' ') {
				spaces++;
				pos++;
			}
			int depth = spaces / ObjectDumper.INDENT_WIDTH;
			int start = pos;
			while (pos < text.length() && text.charAt(pos) != ' ' && text.charAt(pos) != '\n') {
				pos++;
			}
			String key = text.substring(start, pos);
			String value = null;
			if (pos < text.length() && text.charAt(pos) == ' ') {
				pos++;
				value = readValue();
			}
			pos++; // the line break

			if (depth == 0 && value == null) {
				if ("null".equals(key)) {
					current = null;
					elements.add(null);
				} else if (simpleName.equals(key)) {
					current = newInstance(elementType);
					elements.add(current);
				} else {
					current = null;
				}
			} else if (depth == 1 && value != null && current != null) {
				setField(current, key, value);
			}
		}
		return elements;
	}

	/**
	 * Reads a value up to the end of its line; a quoted value is unescaped and may hold line breaks.
	 */
	private String readValue() throws IOException {
		if (pos >= text.length() || text.charAt(pos) != '"') {
			int start = pos;
			while (pos < text.length() && text.charAt(pos) != '\n') {
				pos++;
			}
			return text.substring(start, pos);
		}
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) {
				throw new IOException("Unterminated quoted value");
			}
			char ch = text.charAt(pos++);
			if (ch == '"') {
				break;
			}
			if (ch == '\\' && pos < text.length()) {
				ch = text.charAt(pos++);
			}
			sb.append(ch);
		}
		while (pos < text.length() && text.charAt(pos) != '\n') {
			pos++;
		}
		return sb.toString();
	}

	private static Object newInstance(Class<?> type) throws IOException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IOException("Cannot create " + type.getName(), e);
		}
	}

	private static void setField(Object obj, String name, String value) throws IOException {
		Field field;
		try {
			field = obj.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (Modifier.isStatic(field.getModifiers())) {
			return;
		}
		field.setAccessible(true);
		Class<?> type = field.getType();
		try {
			if (type == String.class) {
				field.set(obj, value);
			} else if (type == boolean.class) {
				field.setBoolean(obj, Boolean.parseBoolean(value));
			} else if (type == int.class) {
				field.setInt(obj, Integer.parseInt(value));
			} else if (type == long.class) {
				field.setLong(obj, Long.parseLong(value));
			} else if (type == double.class) {
				field.setDouble(obj, Double.parseDouble(value));
			} else if (type == char.class) {
				field.setChar(obj, value.length() > 0 ? value.charAt(0) : '\0');
			} else if (type == byte.class) {
				field.setByte(obj, Byte.parseByte(value));
			} else if (type == float.class) {
				field.setFloat(obj, Float.parseFloat(value));
			} else if (type == short.class) {
				field.setShort(obj, Short.parseShort(value));
			}
		} catch (IllegalAccessException e) {
			throw new IOException("Cannot set " + name, e);
		} catch (NumberFormatException e) {
			throw new IOException("Bad value for " + name + ": " + value, e);
		}
	}
}
