/*
 * Abstract subclass of work.WorkerBase that adds no members of its own.
 */
package util.builders;

public abstract class AbstractWorker extends work.WorkerBase {
}
