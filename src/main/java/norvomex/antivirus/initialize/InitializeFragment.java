/*
 * An empty BaseFragment subclass that adds no behaviour of its own.
 */
package norvomex.antivirus.initialize;

import norvomex.antivirus.BaseFragment;

public class InitializeFragment extends BaseFragment {
}
