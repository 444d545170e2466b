/* Stand-in for RSB, written for this project: deserialized data. */
package rsb.converter;

public class UserData<T> {

    private final T data;

    /**
     * @param typeInfo the type the data was read as
     */
    public UserData(T data, Class<?> typeInfo) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
