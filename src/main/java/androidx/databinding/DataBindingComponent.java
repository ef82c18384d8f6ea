package androidx.databinding;

/**
 * The component interface that the data-binding compiler writes for the app. It carries one getter
 * per binding-adapter class with instance methods; this app's adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
