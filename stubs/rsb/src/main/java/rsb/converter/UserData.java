/* Stand-in for RSB, written for this project: deserialized data and its type. */
package rsb.converter;

public class UserData<T> {

    private final T data;
    private final Class<?> typeInfo;

    public UserData(T data, Class<?> typeInfo) {
        this.data = data;
        this.typeInfo = typeInfo;
    }

    public T getData() {
        return data;
    }

    public Class<?> getTypeInfo() {
        return typeInfo;
    }
}
