/*
 * Generic factory whose create method may fail with any reflection-related exception.
 */
package image.loader;

import java.lang.reflect.InvocationTargetException;

public interface ObjectFactory<T> {
    T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
