/*
 * Exercises JacksonJsonEngine on a Bean with a String and a Date: reads from eight source kinds,
 * tree reads, writes to strings, files, streams and writers, interface-to-class aliases, and
 * custom Jackson 1 serializers. The defaults it checks are that unknown fields are skipped, null
 * fields are left out, and dates use the yyyy-MM-dd HH:mm:ss pattern for both reading and writing.
 * Every failure must surface as JsonException, which assertFails checks. One test chains setters
 * on a single engine to show that each setting governs the next call.
 */
package org.quademex.json.jackson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quademex.json.JsonException;

public class JacksonJsonEngineTest {
	/**
	 * The date uses the engine's default pattern, so the tests read it with no setup.
	 */
	static final String JSON = "{\"name\":\"a\",\"date\":\"2020-01-02 03:04:05\"}";

	public static class Bean {
		public String name;
		public Date date;
	}

	public interface Shape {
		String getName();
	}

	public static class ShapeImpl implements Shape {
		public String name;

		public String getName() {
			return name;
		}
	}

	public static class Holder {
		public Shape shape;
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A new instance per test method keeps setters and aliases from one test out of the others.
	 */
	private JacksonJsonEngine engine = new JacksonJsonEngine();

	/**
	 * SimpleDateFormat parses in the JVM default time zone, so assertBean passes only if the
	 * engine turns the same text into the same instant.
	 */
	static Date date(String pattern, String text) throws Exception {
		return new SimpleDateFormat(pattern).parse(text);
	}

	static void assertBean(Bean bean) throws Exception {
		assertEquals("a", bean.name);
		assertEquals(date("yyyy-MM-dd HH:mm:ss", "2020-01-02 03:04:05"), bean.date);
	}

	File jsonFile() throws IOException {
		File file = temp.newFile();
		Files.write(file.toPath(), JSON.getBytes("UTF-8"));
		return file;
	}

	/**
	 * A normal return reaches fail, whose AssertionError is not caught. Any exception other than
	 * JsonException also escapes and fails the test.
	 */
	static void assertFails(Runnable call) {
		try {
			call.run();
			fail("JsonException expected");
		} catch (JsonException e) {
			// expected
		}
	}

	@Test
	public void readsStringWithDefaultDatePatternAndUnknownField() throws Exception {
		// JSON.substring(1) drops the opening brace, so the result starts with an unknown "extra"
		// field that the default engine must skip. The truncated text that follows must fail.
		assertBean(engine.readObject("{\"extra\":1," + JSON.substring(1), Bean.class));
		assertFails(new Runnable() {
			public void run() {
				engine.readObject("{\"name\":", Bean.class);
			}
		});
	}

	@Test
	public void readsBytesAndSlice() throws Exception {
		assertBean(engine.readObject(JSON.getBytes("UTF-8"), Bean.class));
		// JSON is 41 ASCII bytes, so the slice from offset 2 with length 41 covers exactly the
		// object inside the 45-byte "[[...]]" array.
		byte[] padded = ("[[" + JSON + "]]").getBytes("UTF-8");
		assertBean(engine.readObject(padded, 2, JSON.length(), Bean.class));
		assertFails(new Runnable() {
			public void run() {
				// A null array must be reported as JsonException, not as a raw
				// NullPointerException.
				engine.readObject((byte[]) null, Bean.class);
			}
		});
	}

	@Test
	public void readsAnyDispatchedSource() throws Exception {
		File file = jsonFile();
		JsonParser parser = new JsonFactory().createJsonParser(JSON);
		// The sources are a string, bytes, an input stream, a reader, a file, a URL, an already
		// parsed tree and a live parser. The stream, reader and parser are single-use, so each one
		// is read only once.
		Object[] sources = { JSON, JSON.getBytes("UTF-8"), new ByteArrayInputStream(JSON.getBytes("UTF-8")),
				new StringReader(JSON), file, file.toURI().toURL(), engine.readTree(JSON), parser };
		for (Object source : sources) {
			assertBean(engine.readObject(source, Bean.class));
		}
		// Null and a plain Object are not readable sources and must both raise JsonException.
		for (final Object source : new Object[] { null, new Object() }) {
			assertFails(new Runnable() {
				public void run() {
					engine.readObject(source, Bean.class);
				}
			});
		}
	}

	@Test
	public void readsTree() throws Exception {
		// The string, stream and reader overloads of readTree must all give a tree with the same
		// "name" text.
		JsonNode[] trees = { engine.readTree(JSON), engine.readTree(new ByteArrayInputStream(JSON.getBytes("UTF-8"))),
				engine.readTree(new StringReader(JSON)) };
		for (JsonNode tree : trees) {
			assertEquals("a", tree.get("name").getTextValue());
		}
	}

	@Test
	public void writesWithoutNullsAndWithDatePattern() throws Exception {
		Bean bean = new Bean();
		bean.date = date("yyyy-MM-dd HH:mm:ss", "2020-01-02 03:04:05");
		// The null name is left out by default, and the date is written in the default pattern.
		assertEquals("{\"date\":\"2020-01-02 03:04:05\"}", engine.writeJson(bean));
	}

	@Test
	public void writesSameTextToFileStreamAndWriter() throws Exception {
		Bean bean = new Bean();
		// Non-ASCII text checks that the file and stream output is UTF-8, because each result is
		// decoded as UTF-8 and compared with the string output.
		bean.name = "中文";
		String json = engine.writeJson(bean);
		File file = temp.newFile();
		engine.writeJson(file, bean);
		assertEquals(json, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeJson(out, bean);
		assertEquals(json, new String(out.toByteArray(), "UTF-8"));
		StringWriter writer = new StringWriter();
		engine.writeJson(writer, bean);
		assertEquals(json, writer.toString());
	}

	@Test
	public void readsInterfaceAsAliasTarget() {
		// One alias serves both a nested interface-typed field and a top-level read of the
		// interface itself.
		engine.addTypeAlias(Shape.class, ShapeImpl.class);
		Holder holder = engine.readObject("{\"shape\":{\"name\":\"s\"}}", Holder.class);
		assertEquals("s", holder.shape.getName());
		assertTrue(engine.readObject("{\"name\":\"s\"}", Shape.class) instanceof ShapeImpl);
	}

	@Test
	public void usesCustomSerializerAndDeserializerThroughAlias() {
		// The deserializer strips the "shape " prefix, so it exactly reverses this serializer.
		engine.addJsonSerializer(ShapeImpl.class, new JsonSerializer<ShapeImpl>() {
			@Override
			public void serialize(ShapeImpl value, JsonGenerator gen, SerializerProvider provider) throws IOException {
				gen.writeString("shape " + value.getName());
			}
		});
		engine.addJsonDeserializer(ShapeImpl.class, new JsonDeserializer<ShapeImpl>() {
			@Override
			public ShapeImpl deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
				ShapeImpl shape = new ShapeImpl();
				shape.name = parser.getText().substring("shape ".length());
				return shape;
			}
		});
		// Registering the alias after the deserializer still sends reads of Shape to the ShapeImpl
		// deserializer.
		engine.addTypeAlias(Shape.class, ShapeImpl.class);
		ShapeImpl shape = new ShapeImpl();
		shape.name = "s";
		assertEquals("\"shape s\"", engine.writeJson(shape));
		assertEquals("s", engine.readObject("\"shape s\"", Shape.class).getName());
	}

	@Test
	public void settingsChangeNextReadAndWrite() throws Exception {
		Bean bean = new Bean();
		bean.date = date("yyyy-MM-dd", "2020-01-02");
		// A date-only value is written at midnight, giving "00:00:00" in the default pattern.
		assertEquals("{\"date\":\"2020-01-02 00:00:00\"}", engine.writeJson(bean));
		// The settings accumulate on one engine, so including nulls stays on for every assertion
		// below.
		engine.setIncludeNullValue(true);
		assertTrue(engine.writeJson(bean).contains("\"name\":null"));
		engine.setDateFormat("yyyy/MM/dd");
		assertTrue(engine.writeJson(bean).contains("\"2020/01/02\""));
		// The DateFormat overload also governs reading: "02.01.2020" parses to the same midnight
		// as bean.date, since both use the default time zone.
		engine.setDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
		assertEquals(bean.date, engine.readObject("{\"date\":\"02.01.2020\"}", Bean.class).date);
		// INDENT_OUTPUT pretty-prints the output, so it contains a newline.
		engine.setSerializationFeatures(Collections.singletonMap(SerializationConfig.Feature.INDENT_OUTPUT, true));
		assertTrue(engine.writeJson(bean).contains("\n"));
		Runnable readUnknown = new Runnable() {
			public void run() {
				engine.readObject("{\"extra\":1}", Bean.class);
			}
		};
		engine.setIgnoreUnknownProperties(false);
		assertFails(readUnknown);
		engine.setIgnoreUnknownProperties(true);
		// Turning ignore back on and then setting FAIL_ON_UNKNOWN_PROPERTIES to true must fail
		// again, so the feature map set later wins.
		engine.setDeserializationFeatures(
				Collections.singletonMap(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, true));
		assertFails(readUnknown);
	}
}
