/*
 * Downloads a JSON body of USD-based rates once, keeps the text inside its rates object in a
 * static field, then lets picocli parse the required country option and print that code's rate.
 * main must fill exchangeRates before CommandLine.run, since run reads it. Rates are found by
 * plain string search, not by a JSON parser.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import picocli.CommandLine;

@CommandLine.Command(name = "exchangeRate", description = "Gives exchange rate")
public class ExchangeRate implements Runnable {
    @CommandLine.Option(names = {"-c", "--country"}, required = true, description = "Country code")
    String countryCode;

    static String exchangeRates;

    public static void main(String[] args) throws IOException {
        // Fetching before argument parsing means a network failure throws from main before any
        // option is checked.
        exchangeRates = getExchangeRates();
        CommandLine.run(new ExchangeRate(), System.err, args);
    }

    @Override
    public void run() {
        System.out.println("USD to " + countryCode + " : " +
                          getCountryRate(exchangeRates, countryCode));

    }

    public static String getExchangeRates() throws IOException {
        // The exchangeRatesUrl system property overrides the default endpoint.
        String url_str = System.getProperty("exchangeRatesUrl", "https://api.exchangerate-api.com/v4/latest/USD");

        // Making Request
        URL url = new URL(url_str);
        HttpURLConnection request = (HttpURLConnection) url.openConnection();

        // Reading the response
        request.getContent();
        InputStream inputStream;
        inputStream = request.getInputStream();
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }

        // Extract exchange rates
        String fullResponse = response.toString();
        // Adding 8 skips the five letters of rates plus the closing quote, colon and opening
        // brace, and dropping two chars removes the two closing braces, leaving
        // "USD":1,"EUR":0.92; this expects compact JSON with rates as the last key.
        String exchange_rates = fullResponse.substring(fullResponse.indexOf("rates")
                                                      + 8, fullResponse.length() - 2);
        return exchange_rates;


    }

    // Skips the quoted code and the colon, then reads the value up to the next comma
    public static String getCountryRate(String exchangeRates, String country) {
        // Matching the quotes and colon keeps a code such as EU from matching inside EUR.
        int countryIndex = exchangeRates.indexOf("\"" + country + "\":");
        if (countryIndex == -1) {
            throw new IllegalArgumentException("No rate for " + country);
        }
        int end = exchangeRates.indexOf(',', countryIndex);
        // The last entry has no trailing comma, so its value runs to the end of the string.
        if (end == -1) {
            end = exchangeRates.length();
        }
        // With "EUR":0.92, indexOf lands on the first quote, and adding the code's length plus 3
        // passes the code, both quotes and the colon to reach 0.
        String rate = exchangeRates.substring(countryIndex + country.length() + 3, end);
        return rate;
    }
}
