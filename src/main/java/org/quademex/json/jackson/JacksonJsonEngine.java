/*
 * Implements the engine on a Jackson ObjectMapper whose serializer and deserializer factories
 * carry the type aliases and custom serializers. Every read and write overload is overridden to
 * call the mapper directly and wrap any exception in JsonException. Of the superclass, only
 * readObject(Object)'s dispatch still runs, and it lands back in these overrides. The date format,
 * null inclusion, unknown-property policy and feature maps are kept in fields and pushed into the
 * mapper's configs by applyConfig. Aliases and custom serializers and deserializers go straight
 * into the factories.
 */
package org.quademex.json.jackson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.quademex.json.JsonEngine;
import org.quademex.json.JsonEngineSupport;
import org.quademex.json.JsonException;

/**
 * 基于org.codehaus.jackson的JSON引擎实现
 */
public class JacksonJsonEngine extends JsonEngineSupport implements JsonEngine {
	private JsonFactory jsonFactory;
	private ObjectMapper objectMapper;
	private AliasDeserializerFactory aliasDeserializationFactory;
	private AliasSerializerFactory aliasSerializationFactory;
	private Map<SerializationConfig.Feature, Boolean> serializationFeatures = new HashMap<SerializationConfig.Feature, Boolean>();
	private Map<DeserializationConfig.Feature, Boolean> deserializationFeatures = new HashMap<DeserializationConfig.Feature, Boolean>();
	/**
	 * Used for both writing and parsing dates, so a date written with this pattern parses back
	 * with it, to the second.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * False selects NON_NULL inclusion: a bean whose only property name is null is written as {}
	 * rather than {"name":null}.
	 */
	private boolean includeNullValue = false;
	/**
	 * True turns FAIL_ON_UNKNOWN_PROPERTIES off, so JSON keys with no matching property are
	 * skipped instead of failing the read.
	 */
	private boolean ignoreUnknownProperties = true;

	public JacksonJsonEngine() {
		jsonFactory = new JsonFactory();
		aliasDeserializationFactory = new AliasDeserializerFactory();
		aliasSerializationFactory = new AliasSerializerFactory();
		objectMapper = new ObjectMapper(jsonFactory);
		// Bean deserializers are then created through the alias factory, whose
		// createBeanDeserializer applies the aliases.
		objectMapper.setDeserializerProvider(new StdDeserializerProvider(aliasDeserializationFactory));
		objectMapper.setSerializerFactory(aliasSerializationFactory);
		applyConfig();
		// Parsers and generators made by jsonFactory get the mapper as their codec.
		// readObject(JsonNode) relies on this, because writeTree fails on a generator without a
		// codec.
		jsonFactory.setCodec(objectMapper);
	}

	/**
	 * Applies the settings to the mapper's configs; called again by each of their setters.
	 */
	private void applyConfig() {
		SerializationConfig serializationCfg = objectMapper.getSerializationConfig();
		DeserializationConfig deserializationCfg = objectMapper.getDeserializationConfig();
		serializationCfg.setDateFormat(dateFormat);
		serializationCfg.setSerializationInclusion(includeNullValue ? JsonSerialize.Inclusion.ALWAYS
				: JsonSerialize.Inclusion.NON_NULL);
		deserializationCfg.setDateFormat(dateFormat);
		deserializationCfg.set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, !ignoreUnknownProperties);
		// Map entries are applied after the flags above, so an explicit FAIL_ON_UNKNOWN_PROPERTIES
		// entry wins over ignoreUnknownProperties. Features missing from the map keep their last
		// value and are not reset.
		for (Map.Entry<SerializationConfig.Feature, Boolean> e : serializationFeatures.entrySet()) {
			serializationCfg.set(e.getKey(), e.getValue().booleanValue());
		}
		for (Map.Entry<DeserializationConfig.Feature, Boolean> e : deserializationFeatures.entrySet()) {
			deserializationCfg.set(e.getKey(), e.getValue().booleanValue());
		}
		// Bean serializers keep the inclusion they were built with, so they are built again.
		objectMapper.getSerializerProvider().flushCachedSerializers();
	}

	@Override
	public <T> T readObject(Object json, Class<T> type) {
		// Jackson's node and parser types are handled here, ahead of the superclass dispatch,
		// which would reject them.
		if (json instanceof JsonNode) {
			return readObject((JsonNode) json, type);
		} else if (json instanceof JsonParser) {
			return readObject((JsonParser) json, type);
		}
		return super.readObject(json, type);
	}

	@Override
	public <T> T readObject(String json, Class<T> type) {
		try {
			return objectMapper.readValue(json, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(byte[] data, Class<T> type) {
		try {
			// A null array fails on data.length inside the try, so it also comes out as
			// JsonException.
			return objectMapper.readValue(data, 0, data.length, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(byte[] data, int offset, int len, Class<T> type) {
		try {
			return objectMapper.readValue(data, offset, len, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(File file, Class<T> type) {
		try {
			// Any failure, including a missing file, becomes JsonException here rather than the
			// superclass's RuntimeException.
			return objectMapper.readValue(file, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(URL url, Class<T> type) {
		try {
			return objectMapper.readValue(url, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(InputStream in, Class<T> type) {
		try {
			return objectMapper.readValue(in, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(Reader in, Class<T> type) {
		try {
			return objectMapper.readValue(in, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	/**
	 * 从JsonNode中读取对象数据
	 */
	public <T> T readObject(JsonNode jsonNode, Class<T> type) {
		try {
			// The tree is written out as UTF-8 bytes and parsed again, so aliases, the date format
			// and feature settings apply just as they do for text input.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			final JsonGenerator generator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
			generator.writeTree(jsonNode);
			generator.flush();
			return objectMapper.readValue(new ByteArrayInputStream(out.toByteArray()), type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	/**
	 * 从JsonParser中读取对象数据
	 */
	public <T> T readObject(JsonParser jsonParser, Class<T> type) {
		try {
			return objectMapper.readValue(jsonParser, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	/**
	 * 将JSON字符串解析为树形结构
	 */
	public JsonNode readTree(String json) {
		try {
			return objectMapper.readTree(json);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	/**
	 * 将JSON二进制数据解析为树形结构
	 */
	public JsonNode readTree(InputStream in) {
		try {
			return objectMapper.readTree(in);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	/**
	 * 将JSON字符流解析为树形结构
	 */
	public JsonNode readTree(Reader in) {
		try {
			return objectMapper.readTree(in);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String writeJson(Object value) {
		try {
			return objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(File file, Object value) {
		try {
			objectMapper.writeValue(file, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(OutputStream out, Object value) {
		try {
			objectMapper.writeValue(out, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(Writer writer, Object value) {
		try {
			objectMapper.writeValue(writer, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		applyConfig();
	}

	public void setDateFormat(String dateFormat) {
		// An invalid pattern makes SimpleDateFormat throw IllegalArgumentException before the
		// field changes.
		this.dateFormat = new SimpleDateFormat(dateFormat);
		applyConfig();
	}

	public void setIncludeNullValue(boolean includeNullValue) {
		this.includeNullValue = includeNullValue;
		applyConfig();
	}

	public void setIgnoreUnknownProperties(boolean ignoreUnknownProperties) {
		this.ignoreUnknownProperties = ignoreUnknownProperties;
		applyConfig();
	}

	@Override
	public void addTypeAlias(Class<?> fromType, Class<?> toType) {
		// The alias goes into both factories, so the same mapping is used when reading and when
		// looking up custom serializers.
		aliasDeserializationFactory.addAlias(fromType, toType);
		aliasSerializationFactory.addAlias(fromType, toType);
	}

	public <T> void addJsonDeserializer(Class<T> forClass, JsonDeserializer<T> deserializer) {
		aliasDeserializationFactory.addSpecificMapping(forClass, deserializer);
	}

	public <T> void addJsonSerializer(Class<T> forClass, JsonSerializer<T> serializer) {
		aliasSerializationFactory.addSpecificMapping(forClass, serializer);
	}

	public void setSerializationFeatures(Map<SerializationConfig.Feature, Boolean> serializationFeatures) {
		// The map is kept as given and iterated on every applyConfig; a null map would throw
		// NullPointerException there.
		this.serializationFeatures = serializationFeatures;
		applyConfig();
	}

	public void setDeserializationFeatures(Map<DeserializationConfig.Feature, Boolean> deserializationFeatures) {
		this.deserializationFeatures = deserializationFeatures;
		applyConfig();
	}
}
