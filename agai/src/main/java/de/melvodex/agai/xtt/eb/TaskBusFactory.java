package de.melvodex.agai.xtt.eb;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusFactory;
import de.melvodex.agai.eb.EventBus;

import java.util.logging.Logger;

public class TaskBusFactory extends BusFactory {

	private static final Logger logger = Logger.getLogger(TaskBusFactory.class.getName());
	/**
	 * Created lazily on the first call of getInstance.
	 */
	private static TaskBusFactory instance;

	protected TaskBusFactory() {
	}

	/**
	 * Returns the shared factory, creating it on the first call.
	 */
	public static TaskBusFactory getInstance() {
		if (instance == null) {
			instance = new TaskBusFactory();
		}
		return instance;
	}

	/**
	 * Create a client side TaskBus of given channel name and tag that
	 * speaks for a task of the given specification type.
	 *
	 * @param <V> value type of the TaskBus
	 * @param channelName channel name of the TaskBus
	 * @param tag tag of the TaskBus
	 * @param valueClass class object of the specification type of the task
	 *
	 * @return a TaskBus receiving states originating from handlers
	 * and sending states to the handler.
	 *
	 * @throws BusException if no bus of given channel, type, tag and value
	 * class can be produced.
	 */
	public static <V> TaskBus<V> createClientBus(String channelName, String tag,
		Class<V> valueClass) throws BusException {
		// The raw TaskBus class is passed as the bus class, so the result is typed only through
		// valueClass.
		return getInstance().createBus(channelName, tag, EventBus.BusType.TaskClient,
			TaskBus.class, valueClass);
	}

	/**
	 * Passes null as the channel name, so the channel comes from whatever BusFactory.createBus
	 * does for a missing name.
	 */
	public static <V> TaskBus<V> createClientBus(String tag,
		Class<V> valueClass) throws BusException {
		return getInstance().createBus(null, tag, EventBus.BusType.TaskClient,
			TaskBus.class, valueClass);
	}

	/**
	 * Server buses are the handler side: they receive specifications and publish states.
	 */
	public static <V> TaskBus<V> createServerBus(String channelName, String tag,
		Class<V> valueClass) throws BusException {
		return getInstance().createBus(channelName, tag, EventBus.BusType.TaskServer,
			TaskBus.class, valueClass);
	}

	public static <V> TaskBus<V> createServerBus(String tag,
		Class<V> valueClass) throws BusException {
		return getInstance().createBus(null, tag, EventBus.BusType.TaskServer,
			TaskBus.class, valueClass);
	}

}
