package callbacks

/** What a home screen offers its fragments: selecting a bottom-navigation item. */
interface FragmentCallbacks {
    fun selectBottomItem(itemId: Int)
}
