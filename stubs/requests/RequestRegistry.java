// Stand-in for an unidentified library's request registry (DispatchTask kind 6 only reads its counter).
package requests;

public final class RequestRegistry {
    public static int counter;
}
