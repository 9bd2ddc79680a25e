package host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the boot class path when drawables are inflated by class name (stubs/host,
 * registered in robolectric.properties). Resources made without a class loader, such as
 * appcompat's TintResources behind every AppCompatActivity, load classes through the system class
 * loader; on a device its parent, the boot class path, gives the framework's drawables (the
 * progress spinner's AnimationScaleListDrawable). Under Robolectric the JVM's system class loader
 * gives uninstrumented copies that are no Drawable of the sandbox, so such a drawable loads from
 * the sandbox's class loader instead.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        if (classLoader == ClassLoader.getSystemClassLoader()) {
            classLoader = DrawableInflater.class.getClassLoader();
        }
        Shadow.invokeConstructor(DrawableInflater.class, realInflater, from(Resources.class, res),
                from(ClassLoader.class, classLoader));
    }
}
