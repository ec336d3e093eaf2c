/*
 * Creates instances of a stored class by reflection, passing a Bitmap.Config to its constructor
 * when one was given.
 */
package image.loader;

import android.graphics.Bitmap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectiveFactory<T> implements ObjectFactory<T> {
    public Bitmap.Config config;
    public Class<? extends T> clazz;

    public ReflectiveFactory(Class<? extends T> clazz) {
        this(clazz, null);
    }

    public ReflectiveFactory(Class<? extends T> clazz, Bitmap.Config config) {
        this.clazz = clazz;
        this.config = config;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Without a config the class needs an accessible no-argument constructor; with one it
        // needs a public constructor taking only Bitmap.Config, else NoSuchMethodException.
        if (config == null) {
            return clazz.newInstance();
        }
        Constructor<? extends T> constructor = clazz.getConstructor(Bitmap.Config.class);
        return constructor.newInstance(config);
    }
}
