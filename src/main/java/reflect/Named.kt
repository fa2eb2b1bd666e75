package reflect

/** An element that has a name (classes, callables, parameters, types). */
interface Named
