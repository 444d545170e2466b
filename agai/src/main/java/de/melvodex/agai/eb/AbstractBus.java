package de.melvodex.agai.eb;

/**
 * Abstract Class which semi-implements the {@link EventBus} interface.
 * 
 *
 * @param <ValueType> Type of the sent objects.
 * @param <MessageType> Type of the received messages.
 *
 */
public abstract class AbstractBus<ValueType, MessageType extends BusMessage<ValueType>>
		implements EventBus<ValueType, MessageType> {
	private final String middlewareType;
	private final String description;
	private final EventBus.BusType busType;
	
	/**
	 * Constructor for {@link AbstractBus}
	 * @param middlewareType String which will be used by {@link #getType()}
	 * @param busType Type of the bus
	 * @param config Configurationstring which will be used for {@link #getDescription()}
	 */
	protected AbstractBus(String middlewareType, BusType busType, String config){
		this.middlewareType = middlewareType;
		this.busType=busType;
		// The description is the middleware type and bus type name joined with no separator, then
		// a space and the config, e.g. "xcf" + "Event" + " " + "chan" gives "xcfEvent chan".
		this.description=middlewareType+busType.name()+" "+config;	
	}
	
	/**
	 * Narrows nothing beyond EventBus; subclasses supply the actual transport.
	 */
	public abstract BusMessage<ValueType> send(ValueType value) throws BusException;
	
	public abstract void close() throws BusException;
	
	@Override
	public BusType getBusType() {
		return this.busType;
	}
	
	public String getType() {
		return this.middlewareType;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
}
