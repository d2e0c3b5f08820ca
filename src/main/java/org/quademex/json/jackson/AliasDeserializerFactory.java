/*
 * Makes a mapped class stand in for another when Jackson builds a bean deserializer. addAlias
 * fills the map, and createBeanDeserializer swaps the requested type for its mapped class before
 * delegating to the standard factory. With Shape mapped to Circle, JSON read as Shape yields a
 * Circle.
 */
package org.quademex.json.jackson;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * 将接口映射到实现类，在反序列化时实际使用实现类
 */
public class AliasDeserializerFactory extends CustomDeserializerFactory {
	private Map<Class<?>, Class<?>> aliasMap = new HashMap<Class<?>, Class<?>>();

	public void addAlias(Class<?> from, Class<?> to) {
		aliasMap.put(from, to);
	}

	@Override
	public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, JavaType type,
			DeserializerProvider p) throws JsonMappingException {
		// Lookup is by exact raw class, so subclasses of a mapped class are not redirected. The
		// substitute type is built from the class alone, without generic parameters.
		Class<?> aliasedType = aliasMap.get(type.getRawClass());
		if (null != aliasedType) {
			return super.createBeanDeserializer(config, TypeFactory.fromClass(aliasedType), p);
		}
		return super.createBeanDeserializer(config, type, p);
	}
}
