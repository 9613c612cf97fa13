package android.databinding;

/**
 * The binding component that the data binding runtime (1.3.1) expects from the app's build. The
 * app's layouts use no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
