package json.encoder;

import b7.c_2;
import b7.e_2;
import b7.f_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Билдер json encoder'а позволяющий добавить поддержку сериализации собственных
 * классов.
 * 
 * <br>
 * <br>
 * Данный билдер автоматически регистрирует кодек для сериализации дат согласно
 * стандарту ISO-8601
 * 
 * @see e_2
 * @see c_2
* 
 */
public final class JsonEncoderBuilder implements c7.b_2<JsonEncoderBuilder>
{
	/**
	 * Стандартный энкодер, который запрещает стандартную запись любых объектов
	 * не json-типов
	 */
	private static final c_2<Object> UNSUPPORTED_ENCODER = FallbackEncoder.getInstance();

	/**
	 * Предопределенные енкодеры
	 */
	private static final e_2<String> STRING_ENCODER = StringEncoder.getInstance();
	private static final e_2<Boolean> BOOLEAN_ENCODER = BooleanEncoder.getInstance();
	private static final DateEncoder DATE_ENCODER = new DateEncoder();

	/**
	 * Внутренние поля
	 */
	private final Map<Class<?>, c_2<?>> objectEncoders = new HashMap<>();
	/**
	 * A class sits in at most one of these two maps: each register method removes it from the
	 * other map.
	 */
	private final Map<Class<?>, e_2<?>> valueEncoders = new HashMap<>();
	private c_2<Object> fallbackEncoder = UNSUPPORTED_ENCODER;
	private boolean ignoreNullValues = false;

	public JsonEncoderBuilder()
	{
                // Defaults go in first, so callers can replace them; registering the same class
                // again overwrites the entry.
                registerValueEncoder(String.class, STRING_ENCODER);
		registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
		registerValueEncoder(Date.class, DATE_ENCODER);
	}

        /**
         * Возвращает кодировщик объектов в json-строку
         * @return кодировщик
         */
	public b7.a_2 createEncoder()
	{		
		// The returned object reads the maps, fallbackEncoder and ignoreNullValues from this
		// builder when it is called, so changes made after createEncoder() still apply.
		return new b7.a_2() {

                     @Override
                     public String a(final Object value)
                     {
                             // StringWriter never throws IOException itself; if writing still
                             // throws one, the text written so far is returned.
                             final StringWriter writer = new StringWriter();
                             try
                             {
                                     this.b(value, writer);
                             }
                             catch(IOException ignore)
                             {
                             }
                             return writer.toString();
			
                    }

                    @Override
                    public void b(final Object value, final Writer writer) throws IOException
                    {
                            final JsonWriterContext jsonEncoder = new JsonWriterContext(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);

                            jsonEncoder.writeValue(value, false);
                            // Flushed before returning so the caller's writer has received
                            // everything written.
                            jsonEncoder.flush();

                    }
                };
	}

	public JsonEncoderBuilder configure(final c7.a_2 config)
	{
		// The config works on this builder directly; the same builder is returned for chaining.
		config.a(this);
		return this;
	}

        @SuppressWarnings("UnusedDeclaration")
	public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues)
	{
		this.ignoreNullValues = ignoreNullValues;
		return this;
	}

	@Override
	public <T> JsonEncoderBuilder a(final Class<T> forClazz, final c_2<? super T> encoder)
	{
		objectEncoders.put(forClazz, encoder);
		valueEncoders.remove(forClazz);
		return this;
	}

        @SuppressWarnings("UnusedDeclaration")
	public <T> JsonEncoderBuilder registerValueEncoder(final Class<T> forClazz, final e_2<? super T> encoder)
	{
		valueEncoders.put(forClazz, encoder);
		objectEncoders.remove(forClazz);
		return this;
	}

	/**
	 * Кодек выполняющий запись даты как строка согласно стандартам ISO-8601
	 */
	private final static class DateEncoder implements e_2<Date>
	{
		private static final DateFormat FORMAT;

		static
		{
			// Example: a Date at epoch millisecond 0 formats as 1970-01-01T00:00:00.000Z. The
			// literal 'Z' is correct only because the zone is set to UTC below.
			FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			// Without this the JVM default zone would be used while 'Z' is still appended.
			FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void a(final Date value, final f_2 context) throws IOException
		{
			context.d(FORMAT.format(value));
		}
	}

}
