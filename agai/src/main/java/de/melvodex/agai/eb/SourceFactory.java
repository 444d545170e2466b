package de.melvodex.agai.eb;

/**
 * Creates {@link EventBus} instances.
 *
 * To add a new middleware, one has to implement this interface and register
 * it as SPI.
 */
public interface SourceFactory {

	/**
	 * Returns the type of this {@link SourceFactory}.
	 *
	 * @return Type of the factory.
	 */
	String getType();

	/**
	 * Creates a new {@link EventBus} instance.
	 *
	 * @param <V>       Type of data objects.
	 * @param <B>       Type of the EventBus instance which will be created.
	 * @param conf      Bus configuration.
	 * @param bus       For which kind of bus type the instance shall be created.
	 * @param c         Class of the EventBus instance which shall be created.
	 * @param valueType Class of the data.
	 * @return Created bus.
	 * @throws BusException If the bus could not be created.
	 */
	<V, B> B createBus(BusFactory.Config conf, EventBus.BusType bus, Class<B> c, Class<V> valueType) throws BusException;
}
