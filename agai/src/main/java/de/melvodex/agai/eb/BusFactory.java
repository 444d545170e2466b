package de.melvodex.agai.eb;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to create instances of {@link EventBus}.
 */
public class BusFactory {

  private static final Logger logger = Logger.getLogger(BusFactory.class
          .getName());
  protected Map<String, SourceFactory> factoryByType =
          new HashMap<String, SourceFactory>(3);
  private final EnumMap<Config.Attribute, String> defaultValues =
          new EnumMap<Config.Attribute, String>(Config.Attribute.class);
  private final List<String> middlewareOrder;

  public BusFactory() {
    ServiceLoader<SourceFactory> sl = ServiceLoader.
            load(SourceFactory.class);
    for (SourceFactory f : sl) {
      String type = f.getType();
      // The first factory the ServiceLoader yields for a type wins; later duplicates are only
      // logged and ignored.
      if (factoryByType.containsKey(type)) {
        logger.log(Level.WARNING,
                "Found additional SourceFactory of type {0}. "
                + "New: {1}, Old: {2}. Using old!",
                new Object[]{type, f, factoryByType.get(type)});
      } else {
        logger.log(Level.FINE, "Loaded new SourceFactory {0} of type {1}.",
                new Object[]{f, type});
        factoryByType.put(type, f);
      }
    }
    // either explicit order set from user
    // or: order of occurrence
    String mwOrder = System.getProperty("eb.middleware_order");
    if (mwOrder == null) {
      middlewareOrder = new ArrayList<String>(factoryByType.size());
      // Iterating the ServiceLoader a second time replays cached providers in the same order, so
      // duplicates of a type are appended again and middlewareOrder may list a type more than
      // once.
      for (SourceFactory f : sl) {
        middlewareOrder.add(f.getType());
      }
    } else {
      // order set by user
      String[] types = mwOrder.split(",");
      middlewareOrder = new ArrayList<String>(types.length);
      for (String type : types) {
        if (factoryByType.containsKey(type)) {
          middlewareOrder.add(type);
        } else {
          logger.log(Level.WARNING, "There is no SourceFactory for middleware "
                  + "{0}, even though it was specified in eb.middleware_order",
                  type);
        }
      }
    }
  }
  private static BusFactory instance;

  /**
   * Lazily created under the class lock, so concurrent first callers share one instance and one
   * ServiceLoader scan.
   */
  static synchronized BusFactory getInstance() {
    if (instance == null) {
      instance = new BusFactory();
    }
    return instance;
  }

  /**
   * Set default configuration attributes which will be used
   * by bus configurations if no bus-specific setting can be
   * found.
   *
   * @param attribute Attribute to set a default for
   * @param value     Default value
   */
  public static void setConfigDefaults(final Config.Attribute attribute,
          final String value) {
    // Defaults are stored on the singleton and only consulted by later getConfig calls; buses
    // already created keep their config.
    BusFactory.getInstance().defaultValues.put(attribute, value);
  }
  protected static final String PREFIX = "eb.";

  /**
   *
   * @param name Bus name
   * @return List of available middleware names in order of preference.
   */
  protected List<String> middlwareChoices(String name) {
    List<String> result = new ArrayList<String>(middlewareOrder.size());
    // Any system property beginning with "eb.<mw>.<name>." counts, so for name "cam" a property
    // for bus "camera" does not match that middleware.
    Set<Object> keys = System.getProperties().keySet();
    for (String mw : middlewareOrder) {
      String prefix = BusFactory.makePrefix(mw, name) + ".";
      for (Object key : keys) {
        if (key.toString().startsWith(prefix)) {
          result.add(mw);
          break;
        }
      }
    }
    // With no bus-specific properties the full preference order is returned; if it is empty too,
    // createBus throws.
    if (result.isEmpty()) {
      // no bus-specific properties set: try all middlewares
      result.addAll(middlewareOrder);
    }
    return result;
  }

  protected static String makePrefix(String middleware, String name) {
    // For middleware "xcf" and bus "cam" this yields "eb.xcf.cam"; attribute keys then add
    // ".<attribute>".
    return PREFIX + middleware + "." + name;
  }

  /**
   * Read bus configuration from System properties.
   */
  protected static Config getConfig(String middleware, String channel,
          String name) {
    Config conf = new Config(channel, name);
    String prefix = makePrefix(middleware, name);
    for (Config.Attribute a : Config.Attribute.values()) {
      String val = System.getProperty(prefix + "." + a.name());
      // Lookup order per attribute is bus-specific system property, then factory default,
      // otherwise left unset.
      if (val == null) {
        val = BusFactory.getInstance().defaultValues.get(a);
      }
      if (val != null) {
        conf.attrs.put(a, val);
      }
    }
    return conf;
  }

  /**
   * Creates an {@link EventBus} of type {@link EventBus.BusType#Event} for
   * the given name.
   * Middlewares for which system properties starting with
   * "eb.&lt;middleware&gt;.&lt;name&gt;." are set are tried first; if there
   * are none, all available middlewares are tried in order of preference.
   * The first middleware for which the bus can be created is used.
   *
   * @param <V>        Type of the data objects which are produced by this bus.
   * @param channel    The name of the channel this bus uses.
   * @param name       Name of this bus.
   * @param valueType  Class of the data objects which are produced by this bus.
   * @return Created bus.
   *
   * @throws BusException If the given parameters are incompatible or not enough
   *                      information is available.
   */
  public static <V> EventBus<V, ? extends BusMessage<V>> createBus(String channel,
          String name, Class<V> valueType) throws BusException {
    // Only Event buses are created through this public entry point.
    return BusFactory.getInstance().createBus(channel, name, EventBus.BusType.Event, EventBus.class, valueType);
  }

  /**
   * Method to create {@link EventBus} instances.
   * Iterates over the middleware choices for the given bus name and uses
   * the first one for which the bus can be created.
   * For more information about reguired properties see implementations of
   * {@link SourceFactory}.
   *
   * @param <V>        Type of the produced and consumed objects.
   * @param <B>        Type of the bus to be created.
   * @param channel Channel on which the {@link EventBus} will communicate.
   * @param name   Name of the bus which will be created.
   * @param bus    Type of the bus, decides which subclass of {@link EventBus}
   *               will be instantiated.
   * @param c          Class of the bus.
   * @param valueType  Class of the data.
   * @return Instance of {@link EventBus} for the given bus name.
   * @throws BusException If no suitable bus or factory could be found or
   *                      something else went wrong with the instantiation.
   */
  protected <V, B> B createBus(String channel, String name, EventBus.BusType bus,
          Class<B> c, Class<V> valueType) throws BusException {
    for (String mwType : this.middlwareChoices(name)) {
      try {
        Config conf = getConfig(mwType, channel, name);
        SourceFactory f = factoryByType.get(mwType);
        // The first middleware that builds the bus is returned; a BusException from one only logs
        // a warning and moves to the next.
        return f.createBus(conf, bus, c, valueType);
      } catch (BusException ex) {
        logger.log(Level.WARNING, "Got a configuration for middleware {0} "
                + "and and bus {1}, but failed to initialize: {2}",
                new Object[]{mwType, name, ex});
      }
    }
    // Reached when every choice failed or there were no choices; individual causes are only in the
    // log.
    throw new BusException("No bus named " + name + " found");
  }

  /**
   * Configuration for {@link EventBus}es.
   */
  public static class Config {

    /**
     * Attributes {@link Config} can contain.
     */
    public static enum Attribute {

      middleware,
      channel,
      selector,
      type
    }
    private final String name;
    final EnumMap<Attribute, String> attrs;

    /**
     * Creates a new configuration.
     *
     * @param channel Channel of the bus, may be null.
     * @param name Name of the bus which uses this configuration.
     */
    public Config(String channel, String name) {
      // The name is mandatory because it forms the property prefix; the channel is optional and
      // simply left out of attrs when null.
      if (name == null) {
        throw new IllegalArgumentException("Name must not be null");
      }
      this.name = name;
      this.attrs = new EnumMap<Attribute, String>(Attribute.class);
      if (channel != null) {
        this.attrs.put(Attribute.channel, channel);
      }
    }

    public String getName() {
      return name;
    }

    /**
     * Get attribute value for the given attribute.
     * @param a      Attribute to get.
     * @param defVal Default value if the attribute is not set.
     * @return Value for the given attributes.
     */
    public String get(Attribute a, String defVal) {
      // A stored value always wins, so defVal applies only to attributes missing from attrs.
      String result = this.attrs.get(a);
      if (result != null) {
        return result;
      }
      return defVal;
    }

    @Override
    public String toString() {
      return "BusConfig[name=" + name + ", attrs=" + attrs + "]";
    }
  }
}
