package app.helper

// Define os lados de borda possíveis
enum class EdgePosition {
    /**
     * The declaration order fixes each constant's ordinal, so reordering changes ordinal() and the
     * order of values().
     */
    TOP,
    START,
    END,
    BOTTOM
}
