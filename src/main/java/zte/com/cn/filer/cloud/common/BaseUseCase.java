/*
 * Base for a single unit of work: callers store request values and a callback through the setters,
 * then the package-private run() passes the stored request to the subclass's executeUseCase, which
 * reports back through onSuccess or onError.
 */
package zte.com.cn.filer.cloud.common;

/**
 * Class represent a single unit of logic.
 * 
 * 
 */
public abstract class BaseUseCase<E extends BaseUseCase.RequestValues, T extends BaseUseCase.ResponseValues> {
	private E mRequestValues;
	private UseCaseCallback<T> mUseCaseCallback;

	public void setRequestValues(E requestValues) {
		this.mRequestValues = requestValues;
	}

	public void setUseCaseCallback(UseCaseCallback<T> useCaseCallback) {
		this.mUseCaseCallback = useCaseCallback;
	}

	public UseCaseCallback<T> getUseCaseCallback() {
		return mUseCaseCallback;
	}

	public abstract void executeUseCase(E requestValues);

	/**
	 * Only code in this package can start a use case, and it runs with whatever request values
	 * were last set, which may be null.
	 */
	void run() {
		executeUseCase(mRequestValues);
	}

	/**
	 * Data passed to a request.
	 * 
	 * 
	 */
	public interface RequestValues {
	}

	/**
	 * Data received from a request.
	 * 
	 */
	public interface ResponseValues {
	}
	
	public interface UseCaseCallback<T> {
        void onSuccess(T response);

        void onError();
    }
}
