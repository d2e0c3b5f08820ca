import java.util.Date;

import org.quademex.json.jackson.JacksonJsonEngine;

/**
 * Writes a bean with a date to JSON and reads it back.
 */
public class Example {
	public static class Bean {
		public String name;
		public Date date;
	}

	public static void main(String[] args) {
		JacksonJsonEngine engine = new JacksonJsonEngine();
		Bean bean = new Bean();
		bean.name = "example";
		bean.date = new Date();
		System.out.println(engine.writeJson(bean));
		Bean read = engine.readObject("{\"name\":\"read back\",\"date\":\"2020-01-02 03:04:05\"}", Bean.class);
		System.out.println(read.name + " " + read.date);
	}
}
