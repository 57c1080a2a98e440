/**
 * Declares an empty package-private class with no fields, methods or declared constructor.
 */
class SObject{
}
