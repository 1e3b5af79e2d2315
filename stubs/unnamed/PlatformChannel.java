/*
 * invokeMethod only records the name, dropping arguments and result, which Flutter's MethodChannel
 * would send to Dart.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's method channel, which no registry here serves. The Dart side is played by
 * {@link #call}, which runs the handler as a call from Dart would; what is sent to Dart is recorded.
 */
public class PlatformChannel {
    /** Answers one call from Dart. */
    public interface Handler {
        Object onMethodCall(String method, Map arguments) throws Exception;
    }

    /** The methods sent to Dart, in order. */
    public final List<String> sentToDart = new ArrayList<>();

    private Handler handler;

    public void setMethodCallHandler(final Handler handler) {
        this.handler = handler;
    }

    public void invokeMethod(final String method, final Object arguments, final Object result) {
        this.sentToDart.add(method);
    }

    /** What the Dart side does: calls a method and gets the handler's result. */
    public Object call(final String method, final Map arguments) throws Exception {
        return this.handler.onMethodCall(method, arguments);
    }
}
