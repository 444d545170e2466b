package de.melvodex.agai.eb;

import java.io.Closeable;

/**
 * Interface for middleware-based event buses.
 * 
 * Classes implementing this interface have the possibility to create new {@link EventBus}es and send messages over an existing bus to other
 * {@link BusListener}s over the middleware. To create a new middleware-based event bus the class {@link BusFactory} has to be used.
 * 
 * @param <ValueType>
 *                Type of the sent objects.
 * @param <MessageType>
 *                Type of the object received by {@link BusListener#handle(BusMessage)}.
 * 
 */
public interface EventBus<ValueType, MessageType extends BusMessage<ValueType>> extends Closeable {
   /**
    * Types of {@link EventBus}es.
    */
   public static enum BusType {
      /**
       * Normal one way connection.
       */
      Event,
      /**
       * Client end of a point to point bus.
       */
      TaskClient,
      /**
       * Server end of a point to point bus.
       */
      TaskServer;
   }

   /**
    * States of the {@link EventBus}.
    */
   public static enum BusState {
      /**
       * {@link EventBus} has been initialized.
       */
      initialized,
      /**
       * {@link EventBus} has been closed.
       */
      disposed;
   }

   /**
    * Sends the an object over the bus.
    * 
    * @param msg
    *           Message to be sent.
    * @return The message that was sent.
    * @throws BusException
    *            If an error occurred while sending data over the bus.
    */
   BusMessage<ValueType> send(ValueType msg) throws BusException;

   /**
    * Is called when the bus should be closed.
    * 
    * @throws BusException
    *            If an error occurred while closing the bus.
    */
   void close() throws BusException;

   /**
    * Returns a string briefly describing the bus.
    * 
    * @return Short description.
    */
   String getDescription();

   /**
    * Sets a new bus listener.
    * 
    * @param listener
    *           Listener to be set.
    * @throws BusException
    *            If an error occurred while setting the listener
    */
   void setListener(BusListener<ValueType, MessageType> listener) throws BusException;

   /**
    * Removes the current bus listener.
    * 
    * @throws BusException
    *            If an error occurred while removing the listener
    */
   void removeListener() throws BusException;

   /**
    * Returns the type of the bus.
    * 
    * @return Type of the bus.
    */
   BusType getBusType();
}
