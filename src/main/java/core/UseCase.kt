/*
 * Names the mode a consent window is opened in; NORMAL is the only value.
 */
package core

enum class UseCase {
    NORMAL,
}
