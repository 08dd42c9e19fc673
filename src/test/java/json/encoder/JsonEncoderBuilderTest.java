/*
 * Robolectric tests check the JSON text that JsonEncoderBuilder's encoders produce. A Pizza
 * encoder is registered through a lambda, createEncoder turns the builder into a DataEncoder, and
 * encode returns the finished string, which each test compares character for character.
 */
package json.encoder;

import static org.junit.Assert.assertEquals;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderBuilderTest {

    static final class Pizza {
        final String name;
        final int slices;
        final String topping;

        Pizza(String name, int slices, String topping) {
            this.name = name;
            this.slices = slices;
            this.topping = topping;
        }
    }

    private static JsonEncoderBuilder pizzaBuilder() {
        // Keys come out in the order of these add calls, which the expected strings depend on.
        return new JsonEncoderBuilder().registerEncoder(Pizza.class, (Pizza pizza, com.google.firebase.encoders.ObjectEncoderContext ctx) -> {
            ctx.add("name", pizza.name).add("slices", pizza.slices).add("topping", pizza.topping);
        });
    }

    @Test
    public void encodesARegisteredTypeInsideNestedMapsListsAndArrays() {
        // LinkedHashMap keeps insertion order, so the keys appear in the output as they were put:
        // items, sizes, paid, at.
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("items", Arrays.asList(new Pizza("Margherita", 8, "basil")));
        // A primitive int array is written like a list: [10,12].
        order.put("sizes", new int[] {10, 12});
        order.put("paid", true);
        // Date(0) is the Unix epoch, written as an ISO-8601 UTC string with milliseconds.
        order.put("at", new Date(0));
        String json = pizzaBuilder().createEncoder().encode(order);
        assertEquals("{\"items\":[{\"name\":\"Margherita\",\"slices\":8,\"topping\":\"basil\"}],"
                + "\"sizes\":[10,12],\"paid\":true,\"at\":\"1970-01-01T00:00:00.000Z\"}", json);
    }

    @Test
    public void ignoreNullValuesLeavesNullFieldsOut() {
        Pizza plain = new Pizza("Plain", 6, null);
        assertEquals("{\"name\":\"Plain\",\"slices\":6,\"topping\":null}", pizzaBuilder().createEncoder().encode(plain));
        // With null values ignored the whole pair is dropped rather than written as null, so
        // topping disappears.
        DataEncoder ignoring = pizzaBuilder().setIgnoreNullValues(true).createEncoder();
        assertEquals("{\"name\":\"Plain\",\"slices\":6}", ignoring.encode(plain));
    }

    @Test(expected = EncodingException.class)
    public void anUnknownTypeThrows() {
        // No encoder is registered for a plain Object, so encode throws EncodingException.
        new JsonEncoderBuilder().createEncoder().encode(new Object());
    }
}
