package phone;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for the phone's GPU: one proxy for libGDX's GL20 and Android's GL10 that draws nothing
 * and answers queries so that shaders compile, textures upload and frame buffers complete.
 */
public final class StandInGL {

    private StandInGL() {
    }

    /** A new stand-in GL; it implements both GL20 and javax.microedition.khronos.opengles.GL10. */
    public static Object create() {
        int[] nextId = {1};
        return Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class},
                (proxy, method, args) -> answer(proxy, method, args, nextId));
    }

    /**
     * Unlike a real OpenGL context, nothing is drawn, framebuffer status is always complete and
     * glGetError always reports no error, whatever calls came before.
     */
    private static Object answer(Object proxy, Method method, Object[] args, int[] nextId) {
        String name = method.getName();
        switch (name) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "StandInGL";
            case "glGetString":
                if ((Integer) args[0] == GL20.GL_VERSION) return "OpenGL ES 2.0 stand-in";
                if ((Integer) args[0] == GL20.GL_EXTENSIONS) return "";
                return "stand-in";
            case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetError": return GL20.GL_NO_ERROR;
            default:
        }
        if (args != null) {
            for (Object arg : args) {
                if (!(arg instanceof IntBuffer)) continue;
                IntBuffer buffer = (IntBuffer) arg;
                int at = buffer.position();
                if (name.startsWith("glGen")) {
                    for (int i = 0; i < (Integer) args[0]; i++) buffer.put(at + i, nextId[0]++);
                } else if (name.equals("glGetProgramiv")
                        && ((Integer) args[1] == GL20.GL_ACTIVE_ATTRIBUTES || (Integer) args[1] == GL20.GL_ACTIVE_UNIFORMS)) {
                    buffer.put(at, 0);
                } else if (name.equals("glGetIntegerv")) {
                    // Any glGetIntegerv query gets 8192, where a real driver answers per
                    // parameter.
                    buffer.put(at, 8192);
                } else {
                    buffer.put(at, 1);
                }
            }
        }
        Class<?> type = method.getReturnType();
        if (type == int.class) {
            // glGen*(), glCreate*, glGet*Location: fresh ids (locations >= 0 count as found)
            return name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location") ? nextId[0]++ : 0;
        }
        if (type == String.class) return "";
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }
}
