package framework;

/**
 * A scheduled piece of work that a Toaster run belongs to; it is handed on to each group fileset.
 */
public class Task
{
}
