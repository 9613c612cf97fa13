package cd.sdk.interfaces;

/**
 * An object holding resources, such as open streams, that its owner releases when done with it.
 */
public interface IDisposable {
    void Dispose();
}
