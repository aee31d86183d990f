import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExchangeRateTest {
    @Test
    public void lastEntryRunsToTheEndOfTheRates() {
        assertEquals("84.6", ExchangeRate.getCountryRate("\"EUR\":0.92,\"INR\":84.6", "INR"));
    }
}
