/*
 * Marker for properties only, kept in source and dropped on compile.
 */
package app.annotation

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class SourcePropertyAnnotation()
