package app.annotation

/**
 * Annotation to use on a type, kept in the binary.
 */
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
annotation class BinaryTypeAnnotation
