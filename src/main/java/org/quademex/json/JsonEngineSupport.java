/*
 * Handles where JSON comes from and goes to, and leaves parsing a String or byte array, and
 * rendering to a String, to subclasses. Files, URLs and streams are opened as readers, read fully
 * by readObject(Reader) and handed to readObject(String). Files, streams and writers are wrapped,
 * and the string from writeJson(Object) is written to the wrapper. Each wrapper is passed to
 * ResourceUtils.closeResource in a finally block. I/O failures come out as RuntimeException, and
 * an unsupported source type raises JsonException.
 */
package org.quademex.json;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import org.quademex.core.util.ResourceUtils;

/**
 * JSON引擎支持类
 */
public abstract class JsonEngineSupport implements JsonEngine {
	@Override
	public <T> T readObject(Object json, Class<T> type) {
		// Checks run in this order. A null source, or any other type such as a char array, falls
		// through to the JsonException. Each overload call here is virtual, so a subclass override
		// of that overload is the one that runs.
		if (json instanceof String) {
			return readObject((String) json, type);
		}
		if (json instanceof byte[]) {
			return readObject((byte[]) json, type);
		}
		if (json instanceof InputStream) {
			return readObject((InputStream) json, type);
		}
		if (json instanceof Reader) {
			return readObject((Reader) json, type);
		}
		if (json instanceof File) {
			return readObject((File) json, type);
		}
		if (json instanceof URL) {
			return readObject((URL) json, type);
		}
		throw new JsonException("invalid json source");
	}

	@Override
	public <T> T readObject(File file, Class<T> type) {
		InputStreamReader reader = null;
		try {
			// FileReader decodes with the platform default charset, not the UTF-8 that the stream
			// overload uses.
			reader = new FileReader(file);
			return readObject(reader, type);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("file not found", e);
		} finally {
			ResourceUtils.closeResource(reader);
		}
	}

	@Override
	public <T> T readObject(URL url, Class<T> type) {
		InputStreamReader reader = null;
		try {
			// No charset is given, so URL content is also decoded with the platform default
			// charset.
			reader = new InputStreamReader(url.openStream());
			return readObject(reader, type);
		} catch (IOException e) {
			throw new RuntimeException("read data from url failed", e);
		} finally {
			ResourceUtils.closeResource(reader);
		}
	}

	@Override
	public <T> T readObject(InputStream in, Class<T> type) {
		InputStreamReader reader = null;
		try {
			// Bytes are decoded as UTF-8, as writeJson(OutputStream) writes them. The caller's stream
			// is closed when done.
			reader = new InputStreamReader(in, Charsets.UTF_8);
			return readObject(reader, type);
		} finally {
			ResourceUtils.closeResource(reader);
		}
	}

	@Override
	public <T> T readObject(Reader in, Class<T> type) {
		StringBuilder buffer = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(in);
			String line = null;
			// readLine strips line terminators, so lines are joined with nothing between them: the
			// lines {"a": and 1} become {"a":1}.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (Exception e) {
			throw new RuntimeException("read data failed", e);
		} finally {
			ResourceUtils.closeResource(reader);
		}
		return readObject(buffer.toString(), type);
	}

	@Override
	public void writeJson(File file, Object object) {
		OutputStreamWriter writer = null;
		try {
			// FileWriter encodes with the platform default charset and overwrites any existing
			// file.
			writer = new FileWriter(file);
			writeJson(writer, object);
		} catch (IOException e) {
			throw new RuntimeException("write to file failed", e);
		} finally {
			ResourceUtils.closeResource(writer);
		}
	}

	@Override
	public void writeJson(OutputStream out, Object object) {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(out, Charsets.UTF_8);
			writeJson(writer, object);
		} finally {
			ResourceUtils.closeResource(writer);
		}
	}

	@Override
	public void writeJson(Writer writer, Object object) {
		BufferedWriter sw = null;
		try {
			sw = new BufferedWriter(writer);
			// The whole document is rendered to a String before anything is written, so an error
			// from writeJson(Object) leaves the writer untouched and is rewrapped as a
			// RuntimeException.
			sw.write(writeJson(object));
		} catch (Exception e) {
			throw new RuntimeException("write data failed", e);
		} finally {
			ResourceUtils.closeResource(sw);
		}
	}
}
