package reflect

/** Something a type can be built from: a class or a type parameter. */
interface Classifiable
