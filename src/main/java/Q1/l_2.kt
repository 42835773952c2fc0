package Q1

/** Type of MainActivity.pendingBinding; nothing sets or reads it. */
class l_2
