/*
 * Checks how two delivery-fee formats turn a distance in metres and an order amount into a fee.
 * DeliveryInfo uses a matrix of distance ranges in metres, each with price bands. DeliveryConfig
 * uses a table keyed by miles. Both give 0 below the minimum amount or beyond the farthest
 * distance, and the percentage fee type charges that percent of the amount.
 */
package app.order;

import static app.Fixtures.json;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryFeesTest {

    @Test
    public void feeMatrixPicksDistanceRangeThenOrderAmountBand() throws Exception {
        DeliveryInfo info = new DeliveryInfo(json("{'minAmount':15,'feeType':'fixed','feeMatrix':["
                + "{'rangeStart':0,'rangeEnd':5000,'feeArray':[{'priceStart':0,'priceEnd':24.99,'fee':5},{'priceStart':25,'priceEnd':1000,'fee':3}]},"
                + "{'rangeStart':5001,'rangeEnd':8000,'feeArray':[{'priceStart':0,'priceEnd':1000,'fee':6.5}]}]}"));
        // 5000 m is inside the first range because its end is inclusive, and 20 is in the 0–24.99
        // band, so the fee is 5. 14.99 is under the 15 minimum and 9000 m is past every range, so
        // both give 0. getMaxValue is the last rangeEnd, 8000.
        assertEquals(5.0, info.calculateFee(5000, 20), 0.001);
        assertEquals(3.0, info.calculateFee(0, 25), 0.001);
        assertEquals(6.5, info.calculateFee(5001, 30), 0.001);
        assertEquals(0.0, info.calculateFee(100, 14.99), 0.001);
        assertEquals(0.0, info.calculateFee(9000, 30), 0.001);
        assertEquals(8000, info.getMaxValue());

        DeliveryInfo percent = new DeliveryInfo(json("{'minAmount':0,'feeType':'percentage','feeMatrix':["
                + "{'rangeStart':0,'rangeEnd':5000,'feeArray':[{'priceStart':0,'priceEnd':1000,'fee':10}]}]}"));
        // 10% of 45.70 is 4.57.
        assertEquals(4.57, percent.calculateFee(10, 45.70), 0.001);
        assertEquals(0.0, percent.calculateFee(9000, 45.70), 0.001);
    }

    @Test
    public void feeTableUsesMilesAndInclusiveUpperBounds() throws Exception {
        DeliveryConfig config = new DeliveryConfig(json("{'minAmount':10,'feeType':'fixed','fee':{'0-2':3,'5':4.5},"
                + "'coordinates':[{'lat':'30.0','lng':'-97.0'},{'lat':'30.5','lng':'-97.0'},{'lat':'30.5','lng':'-97.5'}]}"));
        // 3218 m is about 1.9996 miles, inside '0-2'. 3220 m is about 2.0008 miles, which falls in
        // the band up to 5. 8100 m is beyond 5 miles. getMaxValue is 5 miles, 8046.72 m, kept as
        // 8046.
        assertEquals(3.0, config.calculateFee(3218, 40), 0.001);
        assertEquals(4.5, config.calculateFee(3220, 40), 0.001);
        assertEquals(0.0, config.calculateFee(8100, 40), 0.001);
        assertEquals(8046, config.getMaxValue());
        assertEquals(3, config.getCoordinates().size());

        DeliveryConfig percent = new DeliveryConfig(json("{'minAmount':10,'feeType':'percentage','fee':{'5':5}}"));
        // 5% of 40 is 2.0, and a config with no fee table charges nothing.
        assertEquals(2.0, percent.calculateFee(1000, 40), 0.001);
        assertEquals(0.0, new DeliveryConfig(json("{'minAmount':10,'feeType':'fixed'}")).calculateFee(1000, 40), 0.001);
    }
}
