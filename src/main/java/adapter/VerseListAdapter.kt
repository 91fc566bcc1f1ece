package adapter

/** The reader's colour-chip adapter under the name the reader imports it by. */
typealias VerseListAdapter = colors.CoresAdapter
