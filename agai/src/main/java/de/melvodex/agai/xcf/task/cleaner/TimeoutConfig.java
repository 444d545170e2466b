/*
 * Reads per-type timeouts in milliseconds from an XML file with XOM and answers lookups by task
 * type, falling back to a default. loadConfig fills the map from the root's timeout children and
 * may replace the default from its first default child; valueFor reads that state, so before
 * loading every type gets DEFAULT_TIMEOUT. Parse and I/O failures are logged and rethrown as
 * IllegalArgumentException.
 */
package de.melvodex.agai.xcf.task.cleaner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

class TimeoutConfig {

    /**
     * Ten seconds in milliseconds, used until a config file sets another default.
     */
    public static final long DEFAULT_TIMEOUT = 10 * 1000;
    private static final Logger LOGGER = Logger.getLogger(TimeoutConfig.class.getName());
    private static final Builder BUILDER = new Builder();
    private final Map<String, Long> timeoutValues;
    private long confDefTimeout = DEFAULT_TIMEOUT;

    TimeoutConfig() {
        this.timeoutValues = new HashMap<>();
    }

    final void loadConfig(File configFile) {

        try {
            Document doc = BUILDER.build(configFile);
            Element root = doc.getRootElement();

            Elements timeouts = root.getChildElements("timeout");

            for (int i = 0; i < timeouts.size(); i++) {

                Element t = timeouts.get(i);

                String type = t.getAttributeValue("type");
                // A missing or non-numeric value attribute makes parseLong throw
                // NumberFormatException; a repeated type keeps the last value read.
                Long value = Long.parseLong(t.getAttributeValue("value"));

                timeoutValues.put(type, value);


            }

            Elements defaults = root.getChildElements("default");

            // Only the first default element counts, and one without a value attribute leaves the
            // current default in place.
            if (defaults.size() > 0) {
                Element d = defaults.get(0);

                String defaultValue = d.getAttributeValue("value");
                if (defaultValue != null) {
                    confDefTimeout = Long.parseLong(defaultValue);
                }
            } else {
                LOGGER.info("No default value given, taking " + DEFAULT_TIMEOUT);
            }
        } catch (ValidityException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IllegalArgumentException(ex);
        } catch (ParsingException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IllegalArgumentException(ex);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IllegalArgumentException(ex);
        }
    }

    final long valueFor(String taskType) {

        if (timeoutValues.containsKey(taskType)) {
            return timeoutValues.get(taskType);
        } else {
            return confDefTimeout;
        }
    }
}
