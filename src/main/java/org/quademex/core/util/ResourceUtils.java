package org.quademex.core.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 资源工具类
 */
public class ResourceUtils {
	/**
	 * Closes the resource if it is not null. A failure to close is dropped, so that it does not
	 * hide the result or error of the caller's finally block.
	 */
	public static void closeResource(Closeable resource) {
		if (null == resource) {
			return;
		}
		try {
			resource.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
