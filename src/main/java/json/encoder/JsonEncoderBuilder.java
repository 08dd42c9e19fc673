/*
 * Collects encoders per class in two maps, one for object encoders and one for value encoders. It
 * builds a DataEncoder that creates a fresh JsonWriterContext for every encode call, passing those
 * maps, the fallback encoder and the null flag. Registering a class in one map removes it from the
 * other, so each class has at most one encoder, and a later registration replaces an earlier one.
 * The constructor preregisters String, Boolean and Date, so configure or registerEncoder can
 * override those defaults.
 */
package json.encoder;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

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
 * @see ValueEncoder
 * @see ObjectEncoder
* 
 */
public final class JsonEncoderBuilder implements EncoderConfig<JsonEncoderBuilder>
{
	/**
	 * Стандартный энкодер, который запрещает стандартную запись любых объектов
	 * не json-типов
	 */
	private static final ObjectEncoder<Object> UNSUPPORTED_ENCODER = FallbackEncoder.getInstance();

	/**
	 * Предопределенные енкодеры
	 */
	private static final ValueEncoder<String> STRING_ENCODER = StringEncoder.getInstance();
	private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = BooleanEncoder.getInstance();
	private static final DateEncoder DATE_ENCODER = new DateEncoder();

	/**
	 * Внутренние поля
	 */
	private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
	/**
	 * Used for any class with no registered encoder. By default it throws, so unknown types fail
	 * instead of being written.
	 */
	private ObjectEncoder<Object> fallbackEncoder = UNSUPPORTED_ENCODER;
	private boolean ignoreNullValues = false;

	public JsonEncoderBuilder()
	{
                registerEncoder(String.class, STRING_ENCODER);
		registerEncoder(Boolean.class, BOOLEAN_ENCODER);
		registerEncoder(Date.class, DATE_ENCODER);
	}

        /**
         * Возвращает кодировщик объектов в json-строку
         * @return кодировщик
         */
	public DataEncoder createEncoder()
	{		
		return new DataEncoder() {

                     @Override
                     public String encode(final Object value)
                     {
                             final StringWriter writer = new StringWriter();
                             try
                             {
                                     // StringWriter itself never throws IOException, so only an
                                     // encoder can. Such an exception is dropped here, and
                                     // whatever was written so far is returned.
                                     this.encode(value, writer);
                             }
                             catch(IOException ignore)
                             {
                             }
                             return writer.toString();
			
                    }

                    @Override
                    public void encode(final Object value, final Writer writer) throws IOException
                    {
                            // The builder's fields are read at each call rather than when
                            // createEncoder ran, so a later setIgnoreNullValues also affects
                            // encoders already created.
                            final JsonWriterContext jsonEncoder = new JsonWriterContext(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);

                            jsonEncoder.writeValue(value, false);
                            jsonEncoder.flush();

                    }
                };
	}

	/**
	 * Lets a Configurator register its encoders on this builder, then returns the builder for
	 * chaining.
	 */
	public JsonEncoderBuilder configure(final Configurator config)
	{
		config.configure(this);
		return this;
	}

        @SuppressWarnings("UnusedDeclaration")
	public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues)
	{
		this.ignoreNullValues = ignoreNullValues;
		return this;
	}

	@Override
	public <T> JsonEncoderBuilder registerEncoder(final Class<T> forClazz, final ObjectEncoder<? super T> encoder)
	{
		objectEncoders.put(forClazz, encoder);
		valueEncoders.remove(forClazz);
		return this;
	}

        @SuppressWarnings("UnusedDeclaration")
	@Override
	public <T> JsonEncoderBuilder registerEncoder(final Class<T> forClazz, final ValueEncoder<? super T> encoder)
	{
		valueEncoders.put(forClazz, encoder);
		objectEncoders.remove(forClazz);
		return this;
	}

	/**
	 * Кодек выполняющий запись даты как строка согласно стандартам ISO-8601
	 */
	private final static class DateEncoder implements ValueEncoder<Date>
	{
		private static final DateFormat FORMAT;

		static
		{
			// The quoted 'Z' is a literal, and the zone is set to UTC so that suffix matches the
			// time written; Locale.US keeps the digits ASCII. The epoch instant, for example,
			// becomes 1970-01-01T00:00:00.000Z.
			FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void encode(final Date value, final ValueEncoderContext context) throws IOException
		{
			context.add(FORMAT.format(value));
		}
	}

}
