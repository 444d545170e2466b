/*
 * Test server for job documents. For each task, CallableTaskServer gets a Callable from
 * createCallable. The Callable reads the job's mode attribute and then sleeps, throws, or appends
 * <answer>42</answer> to the task's spec.
 */
package de.melvodex.agai.xtt;

import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.server.CallableTaskServer;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Serves job documents: answers 42 into the document, sleeps until interrupted, or fails, as the
 * job's mode says.
 */
class JobServer extends CallableTaskServer<Document> {

	/**
	 * Counted down when a sleep job starts, so a test can cancel only once the job is running.
	 */
	final CountDownLatch sleeping = new CountDownLatch(1);

	JobServer(TaskBus bus) throws IOException {
		super(bus);
	}

	static Document job(String mode) {
		Element root = new Element("job");
		root.addAttribute(new Attribute("mode", mode));
		return new Document(root);
	}

	@Override
	public Callable<Document> createCallable(final CallableServerTask<Document> task) {
		return new Callable<Document>() {
			public Document call() throws Exception {
				String mode = task.getSpec().getRootElement().getAttributeValue("mode");
				if ("sleep".equals(mode)) {
					sleeping.countDown();
					Thread.sleep(60000);
				} else if ("fail".equals(mode)) {
					// The nested IOException gives the failure a cause chain.
					throw new IllegalStateException("no answer", new IOException("disk gone"));
				}
				Element answer = new Element("answer");
				answer.appendChild("42");
				task.getSpec().getRootElement().appendChild(answer);
				// Returns null. The answer is written into the spec document itself, and the
				// client reads it there.
				return null;
			}
		};
	}
}
