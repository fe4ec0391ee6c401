package app.annotation

/**
 * Annotation to use on a type, not recorded in the binary.
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class SourceTypeAnnotation
