/*
 * Checks that a JsonEngineSupport subclass defining only string, byte, object and settings
 * members, here all forwarded to a JacksonJsonEngine, can still write to files, output streams and
 * writers and read from files, URLs, input streams and readers. JUnit makes a new test instance
 * for each test, so each test gets a fresh CallerEngine. The TemporaryFolder rule gives the file
 * cases a scratch directory that is removed afterwards. The missing-file test fixes both the
 * message and the cause type of the failure.
 */
package org.quademex.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quademex.json.jackson.JacksonJsonEngine;

public class JsonEngineSupportTest {
	/**
	 * A caller's engine: only the abstract members, handed to a JacksonJsonEngine.
	 */
	static class CallerEngine extends JsonEngineSupport {
		private JacksonJsonEngine jackson = new JacksonJsonEngine();

		public <T> T readObject(String json, Class<T> type) {
			return jackson.readObject(json, type);
		}

		public <T> T readObject(byte[] data, Class<T> type) {
			return jackson.readObject(data, type);
		}

		public <T> T readObject(byte[] data, int offset, int len, Class<T> type) {
			return jackson.readObject(data, offset, len, type);
		}

		public String writeJson(Object object) {
			return jackson.writeJson(object);
		}

		public void setDateFormat(DateFormat dateFormat) {
			jackson.setDateFormat(dateFormat);
		}

		public void addTypeAlias(Class<?> fromType, Class<?> toType) {
			jackson.addTypeAlias(fromType, toType);
		}
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private CallerEngine engine = new CallerEngine();
	/**
	 * A one-entry map, so round-tripped results compare by Map equality whatever map class the
	 * reader returns.
	 */
	private Map<String, String> value = Collections.singletonMap("name", "a");

	@Test
	public void readsAndWritesThroughSupport() throws Exception {
		String json = engine.writeJson(value);
		File file = temp.newFile();
		engine.writeJson(file, value);
		// The file and URL reads both parse the file written on the line before.
		assertEquals(value, engine.readObject(file, Map.class));
		assertEquals(value, engine.readObject(file.toURI().toURL(), Map.class));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeJson(out, value);
		assertEquals(value, engine.readObject(new ByteArrayInputStream(out.toByteArray()), Map.class));
		StringWriter writer = new StringWriter();
		engine.writeJson(writer, value);
		// Writing through a writer must give exactly the same text as writeJson(Object), not just
		// equal content.
		assertEquals(json, writer.toString());
		// Newlines between the tokens check that the reader path accepts whitespace the writer
		// never produces.
		assertEquals(value, engine.readObject(new StringReader("{\n\"name\":\n\"a\"}"), Map.class));
	}

	@Test
	public void missingFileGivesRuntimeException() {
		try {
			engine.readObject(new File(temp.getRoot(), "missing.json"), Map.class);
			fail("RuntimeException expected");
		} catch (RuntimeException e) {
			// Reading a missing file must raise a RuntimeException with the message "file not
			// found", keeping the FileNotFoundException as its cause.
			assertEquals("file not found", e.getMessage());
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}
}
