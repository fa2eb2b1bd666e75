package androidx.databinding;

/**
 * The binding component that the data-binding compiler generates for an app. This app's layouts
 * use no instance binding adapters, so it has no getters (the compiler's plainest form).
 */
public interface DataBindingComponent {
}
