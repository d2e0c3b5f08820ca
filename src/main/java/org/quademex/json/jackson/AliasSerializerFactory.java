/*
 * Redirects Jackson's custom-serializer lookup. When findCustomSerializer is asked about a class
 * that addAlias mapped, it searches the mappings registered for the target class instead, matched
 * by exact class, so a serializer added for the implementation also serves its mapped type.
 */
package org.quademex.json.jackson;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.ser.CustomSerializerFactory;

/**
 * 将接口映射到实现类，在序列化时实际使用实现类
 */
public class AliasSerializerFactory extends CustomSerializerFactory {
	private Map<Class<?>, Class<?>> aliasMap = new HashMap<Class<?>, Class<?>>();

	public void addAlias(Class<?> from, Class<?> to) {
		aliasMap.put(from, to);
	}

	@Override
	protected JsonSerializer<?> findCustomSerializer(Class<?> type, SerializationConfig config) {
		Class<?> aliasedType = aliasMap.get(type);
		if (null != aliasedType) {
			return super.findCustomSerializer(aliasedType, config);
		}
		return super.findCustomSerializer(type, config);
	}
}
