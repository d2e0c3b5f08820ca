/*
 * Declares the contract for binding JSON to Java objects. The readObject overloads parse JSON from
 * text, bytes, streams, readers, files or URLs into an instance of the given class, and the
 * writeJson overloads render an object as a string or into a file, stream or writer.
 */
package org.quademex.json;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;

/**
 * JSON引擎接口
 */
public interface JsonEngine {

	<T> T readObject(Object json, Class<T> type);

	<T> T readObject(File file, Class<T> type);

	<T> T readObject(URL url, Class<T> type);

	<T> T readObject(InputStream in, Class<T> type);

	<T> T readObject(Reader in, Class<T> type);

	<T> T readObject(String json, Class<T> type);

	<T> T readObject(byte[] data, Class<T> type);

	<T> T readObject(byte[] data, int offset, int len, Class<T> type);

	String writeJson(Object object);

	void writeJson(File file, Object object);

	void writeJson(OutputStream out, Object object);

	void writeJson(Writer writer, Object object);

	void setDateFormat(DateFormat dateFormat);

	void addTypeAlias(Class<?> fromType, Class<?> toType);
}
