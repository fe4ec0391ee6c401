/*
 * Repeatable marker for classes and properties, dropped at compile time.
 */
package app.annotation

@Repeatable
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class SourceClassPropertyAnnotation()
